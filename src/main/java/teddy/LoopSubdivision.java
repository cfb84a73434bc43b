/*
 * Every new position and weight vector is computed from the unsplit mesh and stored before
 * Skin.subdivide runs, then written onto the old vertices and onto the mid_vertex each old edge
 * holds afterwards. Normals are recomputed once all vertices have moved.
 */
package teddy;

import java.util.Enumeration;

/**
 * Loop subdivision: every position comes from the old mesh (PNsubdivision's rules), then
 * Skin.subdivide splits each triangle into four and the vertices are moved there.
 */
public class LoopSubdivision {

	public static void subdivide(Polyhedron h) {
		// Counts and arrays are read first so the later loops touch only the pre-split vertices
		// and edges, in the order their values were stored.
		int n_vertices = h.n_vertices;
		int n_edges = h.n_edges;
		Vertex[] vertices = h.vertices;
		Edge[] edges = h.edges;

		Vector3[] vertex_positions = new Vector3[n_vertices];
		double[][] vertex_weights = new double[n_vertices][];
		for (int i = 0; i < n_vertices; i++) {
			Vertex v = vertices[i];
			vertex_positions[i] = PNsubdivision.get_new_position(v);
			// A vertex without weights gets null written back below.
			if (v.weight_vector != null) {
				vertex_weights[i] = get_new_weight_vector(v);
			}
		}
		Vector3[] edge_positions = new Vector3[n_edges];
		double[][] edge_weights = new double[n_edges][];
		for (int i = 0; i < n_edges; i++) {
			Edge edge = edges[i];
			edge_positions[i] = PNsubdivision.get_new_position(edge.mid_vertex(), edge);
			// Only start is checked, so when it has weights every vertex in the edge's stencil
			// must have them too.
			if (edge.start.weight_vector != null) {
				edge_weights[i] = get_new_weight_vector(edge);
			}
		}

		Skin.subdivide(h);

		for (int i = 0; i < n_vertices; i++) {
			vertices[i].warp(vertex_positions[i]);
			vertices[i].weight_vector = vertex_weights[i];
		}
		for (int i = 0; i < n_edges; i++) {
			edges[i].mid_vertex.warp(edge_positions[i]);
			edges[i].mid_vertex.weight_vector = edge_weights[i];
		}
		h.set_normals();
	}

	// The same blend as PNsubdivision.get_new_position(v), applied to the weight vectors.
	static double[] get_new_weight_vector(Vertex v) {
		double[] w = new double[v.weight_vector.length];
		if (PNsubdivision.is_crease_vertex(v)) {
			// With exactly two sharp edges, 6/8 + 2 × 1/8 = 1; a fixed vertex keeps its weights
			// unchanged.
			if (v.fixed) {
				add(w, v.weight_vector, 1);
				return w;
			}
			add(w, v.weight_vector, 6.0 / 8);
			Enumeration e = v.edges.elements();
			while (e.hasMoreElements()) {
				Edge edge = (Edge) e.nextElement();
				if (edge.sharp) {
					add(w, edge.get_the_other_vertex(v).weight_vector, 1.0 / 8);
				}
			}
			return w;
		}
		// At valence 6: 5/8 + 6 × (3/8)/6 = 1.
		add(w, v.weight_vector, 5.0 / 8);
		Enumeration e = v.edges.elements();
		while (e.hasMoreElements()) {
			Edge edge = (Edge) e.nextElement();
			add(w, edge.get_the_other_vertex(v).weight_vector, 3.0 / 8 / v.edges.size());
		}
		return w;
	}

	// The same blend as PNsubdivision.get_new_position(v, edge).
	static double[] get_new_weight_vector(Edge edge) {
		double[] w = new double[edge.start.weight_vector.length];
		if (edge.sharp) {
			add(w, edge.start.weight_vector, 0.5);
			add(w, edge.end.weight_vector, 0.5);
			return w;
		}
		add(w, edge.start.weight_vector, 3.0 / 8);
		add(w, edge.end.weight_vector, 3.0 / 8);
		// Needs both polygons; 3/8 + 3/8 + 1/8 + 1/8 = 1.
		add(w, edge.left_polygon.get_opposite_vertex(edge).weight_vector, 1.0 / 8);
		add(w, edge.right_polygon.get_opposite_vertex(edge).weight_vector, 1.0 / 8);
		return w;
	}

	// w += s * u
	static void add(double[] w, double[] u, double s) {
		// The length of w drives the loop, so u must be at least as long.
		for (int i = 0; i < w.length; i++) {
			w[i] += s * u[i];
		}
	}
}
