package teddy;

import java.util.Enumeration;

/**
 * Taubin's smoothing: each round moves every vertex lambda of the way to its neighbours' mean,
 * then mu of it, so the mesh is smoothed without shrinking.
 */
public class TaubinFairing {
	static final double LAMBDA = 0.33;
	static final double MU = -0.34;

	public static void smooth(Polyhedron h, int rounds) {
		for (int i = 0; i < rounds; i++) {
			step(h, LAMBDA);
			step(h, MU);
		}
		h.set_normals();
	}

	/**
	 * Moves each vertex by factor times its umbrella vector, all computed before any moves. Fixed
	 * vertices and seam crosses hold; a seam vertex follows its two seam neighbours only.
	 */
	static void step(Polyhedron h, double factor) {
		Vector3[] moves = new Vector3[h.n_vertices];
		for (int i = 0; i < h.n_vertices; i++) {
			Vertex v = h.vertices[i];
			if (v.fixed || v.on_seam_cross()) {
				continue;
			}
			LinkedList neighbours = v.on_seam() ? v.get_sorrounding_vertices_on_seam() : v.get_surrounding_vertices();
			// an open seam's end holds, as in drift
			if (v.on_seam() && neighbours.size() != 2) {
				continue;
			}
			Vector3 center = new Vector3();
			Enumeration e = neighbours.elements();
			while (e.hasMoreElements()) {
				center.add_self((Vertex) e.nextElement());
			}
			center.multiple_self(1.0 / neighbours.size());
			moves[i] = new Vector3(v, center).multiple(factor);
		}
		for (int i = 0; i < h.n_vertices; i++) {
			if (moves[i] != null) {
				h.vertices[i].add_self(moves[i]);
			}
		}
	}
}
