package teddy;

/**
 * Interpolating subdivision on radial basis patches: the old vertices stay and each edge's
 * midpoint is moved onto the implicit patches of its two polygons; topology by Skin.subdivide.
 */
public class VariationalSubdivision {

	public static void subdivide(Polyhedron h) {
		ImplicitPatch.set(h);
		int n_edges = h.n_edges;
		Edge[] edges = h.edges;
		Vector3[] positions = new Vector3[n_edges];
		for (int i = 0; i < n_edges; i++) {
			Vertex mid = edges[i].mid_vertex();
			positions[i] = ImplicitPatch.calculate_position(mid, mid, edges[i]);
		}
		Skin.subdivide(h);
		for (int i = 0; i < n_edges; i++) {
			edges[i].mid_vertex.warp(positions[i]);
		}
		h.set_normals();
	}
}
