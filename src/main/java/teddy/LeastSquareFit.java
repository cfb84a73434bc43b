package teddy;

import java.util.Enumeration;
import java.util.WeakHashMap;

import VisualNumerics.math.DoubleMatrix;
import VisualNumerics.math.DoubleSVD;

/**
 * A quadratic height field over each vertex's tangent plane, fitted to its neighbours:
 * h = a x^2 + b xy + c y^2 + d x + e y, through the vertex itself.
 */
public class LeastSquareFit {
	static final int N_TERMS = 5;

	// vertex -> {base, x_vector, y_vector, normal, coefficients}; a sharp vertex has none
	static WeakHashMap patches = new WeakHashMap();

	public static void calculate_quadratic_patch(Polyhedron h, boolean slow_and_robust) {
		h.set_normals();
		for (int i = 0; i < h.n_vertices; i++) {
			Vertex v = h.vertices[i];
			patches.remove(v);
			// A single height field cannot follow a crease: points near one stay on the flat
			// triangles.
			if (v.on_sharp()) {
				continue;
			}
			Vector3 normal = new Vector3(v.normal);
			Edge edge = Skin.find_vertical_edge(v.edges, new Vector3(0, 1, 0));
			Vector3 y_vector = edge.vector3();
			y_vector = y_vector.subtract(normal.multiple(normal.dot_product(y_vector)));
			y_vector.normalize_self();
			Vector3 x_vector = Vector3.cross_product(y_vector, normal);

			double[][] a = new double[v.edges.size()][];
			double[] b = new double[v.edges.size()];
			int n = 0;
			Enumeration e = v.edges.elements();
			while (e.hasMoreElements()) {
				Vertex u = ((Edge) e.nextElement()).get_the_other_vertex(v);
				Vector2 p = Skin.project(u, v, x_vector, y_vector);
				a[n] = terms(p);
				b[n] = normal.dot_product(new Vector3(v, u));
				n++;
			}
			double[] coefficients;
			// Fewer than five neighbours leave the normal equations singular.
			if (slow_and_robust || n < N_TERMS) {
				coefficients = multiply(new DoubleSVD(a).inverse(), b);
			} else {
				try {
					coefficients = DoubleMatrix.solve(multiply_transposed(a, a), multiply_transposed(a, b));
				} catch (Exception ex) {
					coefficients = multiply(new DoubleSVD(a).inverse(), b);
				}
			}
			Object[] patch = {
				new Vertex(v), x_vector, y_vector, normal, coefficients};
			patches.put(v, patch);
		}
	}

	static double[] terms(Vector2 p) {
		double[] t = {
			p.x * p.x, p.x * p.y, p.y * p.y, p.x, p.y};
		return t;
	}

	// m x
	static double[] multiply(double[][] m, double[] x) {
		double[] r = new double[m.length];
		for (int i = 0; i < m.length; i++) {
			for (int j = 0; j < x.length; j++) {
				r[i] += m[i][j] * x[j];
			}
		}
		return r;
	}

	// a^T b
	static double[][] multiply_transposed(double[][] a, double[][] b) {
		double[][] r = new double[a[0].length][b[0].length];
		for (int k = 0; k < a.length; k++) {
			for (int i = 0; i < r.length; i++) {
				for (int j = 0; j < r[i].length; j++) {
					r[i][j] += a[k][i] * b[k][j];
				}
			}
		}
		return r;
	}

	// a^T b
	static double[] multiply_transposed(double[][] a, double[] b) {
		double[] r = new double[a[0].length];
		for (int k = 0; k < a.length; k++) {
			for (int i = 0; i < r.length; i++) {
				r[i] += a[k][i] * b[k];
			}
		}
		return r;
	}

	public static void set_target_edge_length(Polyhedron h) {
		Skin.calculate_curvature(h);
	}

	/**
	 * The point of the fitted surface over body_vertex: the patches of the element's vertices
	 * evaluated there, blended by body_vertex's barycentric weights. A vertex with no patch gives
	 * body_vertex itself.
	 */
	public static Vertex calculate_position(Vertex v, Vertex body_vertex, Object body_element) {
		Vertex[] vertices;
		double[] weights;
		if (body_element instanceof Vertex) {
			vertices = new Vertex[] {
				(Vertex) body_element};
			weights = new double[] {
				1};
		} else if (body_element instanceof Edge) {
			Edge edge = (Edge) body_element;
			double t = edge.project_parameter(body_vertex);
			vertices = new Vertex[] {
				edge.start, edge.end};
			weights = new double[] {
				1 - t, t};
		} else {
			Polygon2 polygon = (Polygon2) body_element;
			vertices = new Vertex[3];
			weights = new double[3];
			double sum = 0;
			for (int i = 0; i < 3; i++) {
				vertices[i] = polygon.get_vertex(i);
				// the area of the triangle the point makes with the opposite side
				Vector3 area = Vector3.cross_product(
					new Vector3(body_vertex, polygon.get_vertex(i + 1)),
					new Vector3(body_vertex, polygon.get_vertex(i + 2)));
				weights[i] = area.length();
				sum += weights[i];
			}
			for (int i = 0; i < 3; i++) {
				weights[i] /= sum;
			}
		}
		Vertex position = new Vertex();
		for (int i = 0; i < vertices.length; i++) {
			position.add_self(evaluate(vertices[i], body_vertex).multiple(weights[i]));
		}
		return position;
	}

	// the point of u's patch over p
	static Vertex evaluate(Vertex u, Vertex p) {
		Object[] patch = (Object[]) patches.get(u);
		if (patch == null) {
			return p;
		}
		Vertex base = (Vertex) patch[0];
		Vector3 x_vector = (Vector3) patch[1];
		Vector3 y_vector = (Vector3) patch[2];
		Vector3 normal = (Vector3) patch[3];
		double[] coefficients = (double[]) patch[4];
		Vector2 coords = Skin.project(p, base, x_vector, y_vector);
		double[] t = terms(coords);
		double height = 0;
		for (int i = 0; i < N_TERMS; i++) {
			height += coefficients[i] * t[i];
		}
		return Vertex.translate(Skin.reverse_project(base, x_vector, y_vector, coords), normal.multiple(height));
	}
}
