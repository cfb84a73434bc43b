// Stand-in for the DoubleSVD class of a commercial numerics library that no registry here serves:
// only the members this project calls, handing on to Jama's singular value decomposition.
package VisualNumerics.math;

import Jama.Matrix;
import Jama.SingularValueDecomposition;

public class DoubleSVD {

    Matrix a;

    public DoubleSVD(double[][] a){
	this.a = new Matrix( a);
    }

    /**
     * The pseudo-inverse V S^+ U^T; singular values below a relative tolerance count as zero.
     */
    public double[][] inverse(){
	// Jama decomposes only matrices with at least as many rows as columns.
	boolean wide = a.getRowDimension() < a.getColumnDimension();
	Matrix m = wide ? a.transpose() : a;
	SingularValueDecomposition svd = m.svd();
	double[] s = svd.getSingularValues();
	double tolerance = Math.max( m.getRowDimension(), m.getColumnDimension()) * s[0] * 1e-15;
	Matrix s_inverse = new Matrix( s.length, s.length);
	for(int i=0; i<s.length; i++){
	    if( s[i] > tolerance) s_inverse.set( i, i, 1.0 / s[i]);
	}
	Matrix inverse = svd.getV().times( s_inverse).times( svd.getU().transpose());
	return (wide ? inverse.transpose() : inverse).getArray();
    }
}
