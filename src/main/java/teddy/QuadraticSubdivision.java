package teddy;

/**
 * Interpolating subdivision: the old vertices stay and each edge's midpoint is placed on the
 * quadratic patches fitted to the old mesh; topology by Skin.subdivide.
 */
public class QuadraticSubdivision {

	public static void subdivide(Polyhedron h) {
		LeastSquareFit.calculate_quadratic_patch(h, true);
		int n_edges = h.n_edges;
		Edge[] edges = h.edges;
		Vector3[] positions = new Vector3[n_edges];
		for (int i = 0; i < n_edges; i++) {
			Vertex mid = edges[i].mid_vertex();
			positions[i] = LeastSquareFit.calculate_position(mid, mid, edges[i]);
		}
		Skin.subdivide(h);
		for (int i = 0; i < n_edges; i++) {
			edges[i].mid_vertex.warp(positions[i]);
		}
		h.set_normals();
	}
}
