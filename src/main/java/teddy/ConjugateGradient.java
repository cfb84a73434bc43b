package teddy;

/**
 * Least squares by conjugate gradients on the normal equations (A^T A)x = A^T b, using only
 * products with A and A^T. A is kept as the nonzero entries of each row.
 */
public class ConjugateGradient {
	static final double TOLERANCE = 1e-4;

	/**
	 * Steps from x0 (x0 is left as it is) toward the x minimising |Ax-b|^2. Stops when |A^T(b-Ax)|
	 * falls below TOLERANCE times |A^T b|, or after twice as many steps as unknowns; stopping early
	 * keeps an ill-conditioned solution near x0.
	 */
	public static double[] solve_least_square(double[][] A, double[] b, double[] x0) {
		int m = b.length;
		int n = x0.length;
		int[][] columns = new int[m][];
		double[][] values = new double[m][];
		for (int i = 0; i < m; i++) {
			int count = 0;
			for (int j = 0; j < n; j++) {
				if (A[i][j] != 0) count++;
			}
			columns[i] = new int[count];
			values[i] = new double[count];
			count = 0;
			for (int j = 0; j < n; j++) {
				if (A[i][j] != 0) {
					columns[i][count] = j;
					values[i][count] = A[i][j];
					count++;
				}
			}
		}

		double[] x = x0.clone();
		double[] r = multiply(columns, values, x);
		for (int i = 0; i < m; i++) {
			r[i] = b[i] - r[i];
		}
		double[] s = multiply_transposed(columns, values, r, n);
		double[] p = s.clone();
		double gamma = dot_product(s, s);
		double[] c = multiply_transposed(columns, values, b, n);
		double bound = TOLERANCE * TOLERANCE * dot_product(c, c);

		for (int k = 0; k < 2 * n && gamma > bound; k++) {
			double[] q = multiply(columns, values, p);
			double alpha = gamma / dot_product(q, q);
			for (int j = 0; j < n; j++) {
				x[j] += alpha * p[j];
			}
			for (int i = 0; i < m; i++) {
				r[i] -= alpha * q[i];
			}
			s = multiply_transposed(columns, values, r, n);
			double gamma_new = dot_product(s, s);
			for (int j = 0; j < n; j++) {
				p[j] = s[j] + gamma_new / gamma * p[j];
			}
			gamma = gamma_new;
		}
		return x;
	}

	// A x
	static double[] multiply(int[][] columns, double[][] values, double[] x) {
		double[] y = new double[columns.length];
		for (int i = 0; i < columns.length; i++) {
			for (int k = 0; k < columns[i].length; k++) {
				y[i] += values[i][k] * x[columns[i][k]];
			}
		}
		return y;
	}

	// A^T y
	static double[] multiply_transposed(int[][] columns, double[][] values, double[] y, int n) {
		double[] x = new double[n];
		for (int i = 0; i < columns.length; i++) {
			for (int k = 0; k < columns[i].length; k++) {
				x[columns[i][k]] += values[i][k] * y[i];
			}
		}
		return x;
	}

	static double dot_product(double[] a, double[] b) {
		double sum = 0;
		for (int i = 0; i < a.length; i++) {
			sum += a[i] * b[i];
		}
		return sum;
	}
}
