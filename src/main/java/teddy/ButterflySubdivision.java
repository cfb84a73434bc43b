package teddy;

/**
 * Interpolating subdivision: the old vertices stay and each edge point comes from the butterfly
 * stencil on the old mesh; topology by Skin.subdivide.
 */
public class ButterflySubdivision {

	public static void subdivide(Polyhedron h) {
		int n_edges = h.n_edges;
		Edge[] edges = h.edges;
		Vector3[] positions = new Vector3[n_edges];
		for (int i = 0; i < n_edges; i++) {
			positions[i] = get_new_position(edges[i]);
		}
		Skin.subdivide(h);
		for (int i = 0; i < n_edges; i++) {
			edges[i].mid_vertex.warp(positions[i]);
		}
		h.set_normals();
	}

	/**
	 * 1/2 of each end, 1/8 of each opposite corner and -1/16 of each of the four wing corners (the
	 * corners opposite the other edges of the two polygons). A sharp edge keeps its midpoint.
	 */
	static Vector3 get_new_position(Edge edge) {
		if (edge.sharp) {
			return edge.mid_vertex();
		}
		Vector3 sum = edge.start.add(edge.end).multiple(0.5);
		Polygon2[] polygons = { edge.left_polygon, edge.right_polygon };
		for (int i = 0; i < 2; i++) {
			Polygon2 polygon = polygons[i];
			sum.add_self(polygon.get_opposite_vertex(edge).multiple(1.0 / 8));
			for (int k = 0; k < 3; k++) {
				Edge wing_edge = polygon.edges[k];
				if (wing_edge != edge) {
					Vertex wing = wing_edge.get_another_polygon(polygon).get_opposite_vertex(wing_edge);
					sum.add_self(wing.multiple(-1.0 / 16));
				}
			}
		}
		return sum;
	}
}
