package teddy;

public class ConjugateGradient {

    public static double[] solve_least_square(double[][] A, double[] b, double[] x0){
	throw new UnsupportedOperationException("not yet");
    }
}
