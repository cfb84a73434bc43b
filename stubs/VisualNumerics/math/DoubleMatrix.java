// Stand-in for the DoubleMatrix class of a commercial numerics library that no registry here
// serves: only the members this project calls, handing on to Jama.
package VisualNumerics.math;

import Jama.Matrix;

public class DoubleMatrix {

    /**
     * The x with Ax = b (least squares when A is not square); throws when A is singular.
     */
    public static double[] solve(double[][] a, double[] b) throws Exception {
	Matrix x = new Matrix( a).solve( new Matrix( b, b.length));
	return x.getColumnPackedCopy();
    }

    public static double[] multiply(double[][] a, double[] x){
	return new Matrix( a).times( new Matrix( x, x.length)).getColumnPackedCopy();
    }
}
