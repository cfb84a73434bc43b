package teddy;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Splits long edges, collapses short ones and flips edges toward valence 6. Runs while p is
 * locked, so it works from p's lists and its own vectors, never from p's arrays.
 */
public class Remesh {
	static final double SPLIT_RATIO = 4.0 / 3.0;
	static final double COLLAPSE_RATIO = 4.0 / 5.0;

	public static void refine_mesh_connectivity(Polyhedron p) {
		refine_mesh_connectivity(p, all_edges(p));
	}

	public static void refine_mesh_connectivity(Polyhedron p, Vector edges) {
		Vector work = Util.duplicateVector(edges);
		split(p, work);
		collapse(p, work);
		flip(p, work);
	}

	public static void refine_mesh_connectivity_split_only(Polyhedron p, Vector edges) {
		split(p, Util.duplicateVector(edges));
	}

	static Vector all_edges(Polyhedron p) {
		Vector edges = new Vector();
		Enumeration e = p._edges.elements();
		while (e.hasMoreElements()) {
			edges.addElement(e.nextElement());
		}
		return edges;
	}

	// An edge taken out by an earlier change has lost its polygons.
	static boolean alive(Edge edge) {
		return edge.left_polygon != null && edge.right_polygon != null;
	}

	/**
	 * Splits every edge of work longer than 4/3 of its target, and the edges the splits make, until
	 * none is; the new edges join work. Only a made edge shorter than its parent is split again,
	 * so the splitting ends even where the fitted surface lies far from the mesh.
	 */
	static void split(Polyhedron p, Vector work) {
		Vector queue = Util.duplicateVector(work);
		for (int i = 0; i < queue.size(); i++) {
			Edge edge = (Edge) queue.elementAt(i);
			if (alive(edge) && edge.length() > SPLIT_RATIO * edge.get_target_edge_length()) {
				Edge[] made = split(p, edge);
				for (int k = 0; k < made.length; k++) {
					if (made[k].length() < edge.length()) {
						queue.addElement(made[k]);
					}
					work.addElement(made[k]);
				}
			}
		}
	}

	/**
	 * Splits edge at its middle, placed on the fitted surface; the two polygons beside it become
	 * four. Returns the four new edges.
	 */
	static Edge[] split(Polyhedron p, Edge edge) {
		Vertex a = edge.start;
		Vertex b = edge.end;
		Polygon2 left = edge.left_polygon;
		Polygon2 right = edge.right_polygon;
		// left runs a, b, c and right runs b, a, d
		Vertex c = left.get_opposite_vertex(edge);
		Vertex d = right.get_opposite_vertex(edge);

		Vertex m = edge.mid_vertex();
		// linked through b, along the seam on a seam edge; with b unlinked m stays at the middle
		Skin.update_bodyPolygon_and_bodyVertex(m, b, edge.seam);
		if (m.body_element != null) {
			m.warp(LeastSquareFit.calculate_position(m, m.body_vertex, m.body_element));
		}

		p.remove(left);
		p.remove(right);
		p.append(m);
		Edge am = new Edge(a, m, edge.sharp);
		Edge mb = new Edge(m, b, edge.sharp);
		am.seam = mb.seam = edge.seam;
		Edge cm = new Edge(c, m);
		Edge md = new Edge(m, d);
		Edge[] made = {
			am, mb, cm, md};
		for (int k = 0; k < made.length; k++) {
			p.append(made[k]);
		}
		append_polygon(p, a, m, c, left.patch);
		append_polygon(p, m, b, c, left.patch);
		append_polygon(p, b, m, d, right.patch);
		append_polygon(p, m, a, d, right.patch);
		return made;
	}

	// the polygon v0, v1, v2 on the edges already joining them
	static Polygon2 append_polygon(Polyhedron p, Vertex v0, Vertex v1, Vertex v2, Patch patch) {
		Polygon2 polygon = new Polygon2(v0.get_shared_edge(v1), v1.get_shared_edge(v2), v2.get_shared_edge(v0), patch);
		p.append(polygon);
		return polygon;
	}

	/**
	 * Collapses every edge of work shorter than 4/5 of its target where that is allowed; the
	 * edges made join work.
	 */
	static void collapse(Polyhedron p, Vector work) {
		for (int i = 0; i < work.size(); i++) {
			Edge edge = (Edge) work.elementAt(i);
			if (alive(edge) && edge.length() < COLLAPSE_RATIO * edge.get_target_edge_length()) {
				Vector made = null;
				if (can_collapse(edge, edge.end)) {
					made = collapse(p, edge, edge.end);
				} else if (can_collapse(edge, edge.start)) {
					made = collapse(p, edge, edge.start);
				}
				if (made != null) {
					for (int k = 0; k < made.size(); k++) {
						work.addElement(made.elementAt(k));
					}
				}
			}
		}
	}

	/**
	 * Whether u may be merged into the other end of edge: u is neither fixed nor a seam cross, it
	 * leaves a seam or a sharp line only along it, the mesh stays a closed manifold, and no
	 * triangle flips, degenerates or gets an edge that would be split again.
	 */
	static boolean can_collapse(Edge edge, Vertex u) {
		Vertex a = edge.get_the_other_vertex(u);
		if (u.fixed || u.on_seam_cross()) {
			return false;
		}
		if (u.on_seam() && (edge.seam == null || u.get_sorrounding_vertices_on_seam().size() != 2)) {
			return false;
		}
		int n_sharp = u.get_sharp_edges().length;
		if (n_sharp > 0 && (!edge.sharp || n_sharp != 2)) {
			return false;
		}
		Vertex c = edge.left_polygon.get_opposite_vertex(edge);
		Vertex d = edge.right_polygon.get_opposite_vertex(edge);
		if (c.edges.size() <= 3 || d.edges.size() <= 3) {
			return false;
		}
		Enumeration e = u.edges.elements();
		while (e.hasMoreElements()) {
			Vertex w = ((Edge) e.nextElement()).get_the_other_vertex(u);
			if (w == a || w == c || w == d) {
				continue;
			}
			if (a.get_shared_edge(w) != null) {
				return false;
			}
			double target = (Edge.target_edge_length(a) + Edge.target_edge_length(w)) / 2;
			if (Vector3.distance(a, w) > SPLIT_RATIO * target) {
				return false;
			}
		}
		e = u.polygons().elements();
		while (e.hasMoreElements()) {
			Polygon2 polygon = (Polygon2) e.nextElement();
			if (polygon == edge.left_polygon || polygon == edge.right_polygon) {
				continue;
			}
			Vertex[] vs = {
				polygon.get_vertex(0), polygon.get_vertex(1), polygon.get_vertex(2)};
			Vector3 before = area_vector(vs[0], vs[1], vs[2]);
			for (int k = 0; k < 3; k++) {
				if (vs[k] == u) {
					vs[k] = a;
				}
			}
			Vector3 after = area_vector(vs[0], vs[1], vs[2]);
			if (Vector3.cos(before, after) < 0.5 || !(after.length() > 0.1 * before.length())) {
				return false;
			}
		}
		return true;
	}

	// (v1-v0)x(v2-v0)
	static Vector3 area_vector(Vertex v0, Vertex v1, Vertex v2) {
		return Vector3.cross_product(new Vector3(v0, v1), new Vector3(v0, v2));
	}

	/**
	 * Merges u into the other end of edge, which stays where it is. Each polygon round u is rebuilt
	 * on that vertex; an edge of u that becomes one already there hands on its seam and sharp.
	 * Returns the new edges.
	 */
	static Vector collapse(Polyhedron p, Edge edge, Vertex u) {
		Vertex a = edge.get_the_other_vertex(u);
		Vector made = new Vector();
		Enumeration e = u.edges.elements();
		while (e.hasMoreElements()) {
			Edge old_edge = (Edge) e.nextElement();
			Vertex w = old_edge.get_the_other_vertex(u);
			if (w == a) {
				continue;
			}
			Edge new_edge = a.get_shared_edge(w);
			if (new_edge == null) {
				new_edge = (old_edge.start == u) ? new Edge(a, w) : new Edge(w, a);
				p.append(new_edge);
				made.addElement(new_edge);
			}
			if (old_edge.seam != null) {
				// the seam keeps its direction, and so the side its region lies on
				if ((old_edge.start == u) != (new_edge.start == a)) {
					Pop.flip(new_edge);
				}
				new_edge.seam = old_edge.seam;
			}
			new_edge.sharp |= old_edge.sharp;
		}
		// {corner 0, corner 1, corner 2, patch} of each polygon to rebuild
		LinkedList polygons = u.polygons();
		Vector rebuilt = new Vector();
		e = polygons.elements();
		while (e.hasMoreElements()) {
			Polygon2 polygon = (Polygon2) e.nextElement();
			if (polygon != edge.left_polygon && polygon != edge.right_polygon) {
				Object[] r = new Object[4];
				for (int k = 0; k < 3; k++) {
					Vertex v = polygon.get_vertex(k);
					r[k] = (v == u) ? a : v;
				}
				r[3] = polygon.patch;
				rebuilt.addElement(r);
			}
		}
		e = polygons.elements();
		while (e.hasMoreElements()) {
			p.remove((Polygon2) e.nextElement());
		}
		for (int i = 0; i < rebuilt.size(); i++) {
			Object[] r = (Object[]) rebuilt.elementAt(i);
			append_polygon(p, (Vertex) r[0], (Vertex) r[1], (Vertex) r[2], (Patch) r[3]);
		}
		return made;
	}

	/**
	 * Flips every edge of work that brings the valences of its four vertices nearer 6, except
	 * sharp and seam edges; the new edges join work and are marked delaunay_edge.
	 */
	static void flip(Polyhedron p, Vector work) {
		for (int i = 0; i < work.size(); i++) {
			Edge edge = (Edge) work.elementAt(i);
			if (alive(edge) && !edge.sharp && edge.seam == null && can_flip(edge)) {
				work.addElement(flip(p, edge));
			}
		}
	}

	static boolean can_flip(Edge edge) {
		Vertex a = edge.start;
		Vertex b = edge.end;
		Vertex c = edge.left_polygon.get_opposite_vertex(edge);
		Vertex d = edge.right_polygon.get_opposite_vertex(edge);
		if (c.get_shared_edge(d) != null || a.edges.size() <= 3 || b.edges.size() <= 3) {
			return false;
		}
		int before = deviation(a, 0) + deviation(b, 0) + deviation(c, 0) + deviation(d, 0);
		int after = deviation(a, -1) + deviation(b, -1) + deviation(c, 1) + deviation(d, 1);
		if (after >= before) {
			return false;
		}
		// the two new triangles d, b, c and c, a, d must face as the old pair did, alike, and
		// not fold against the polygons round them
		Polygon2 left = edge.left_polygon;
		Polygon2 right = edge.right_polygon;
		Vector3 normal = Vector3.add(area_vector(a, b, c).get_normalized(), area_vector(b, a, d).get_normalized());
		Vector3 n0 = area_vector(d, b, c);
		Vector3 n1 = area_vector(c, a, d);
		return Vector3.cos(n0, normal) > 0.5 && Vector3.cos(n1, normal) > 0.5 && Vector3.cos(n0, n1) > 0.5
			&& outside(n0, b.get_shared_edge(c), left) && outside(n0, d.get_shared_edge(b), right)
			&& outside(n1, c.get_shared_edge(a), left) && outside(n1, a.get_shared_edge(d), right);
	}

	// whether n faces as the polygon across edge from polygon does
	static boolean outside(Vector3 n, Edge edge, Polygon2 polygon) {
		Polygon2 other = edge.get_another_polygon(polygon);
		return Vector3.cos(n, area_vector(other.get_vertex(0), other.get_vertex(1), other.get_vertex(2))) > 0;
	}

	static int deviation(Vertex v, int change) {
		return Math.abs(v.edges.size() + change - 6);
	}

	// Replaces edge a-b by c-d; returns the new edge.
	static Edge flip(Polyhedron p, Edge edge) {
		Vertex a = edge.start;
		Vertex b = edge.end;
		Polygon2 left = edge.left_polygon;
		Polygon2 right = edge.right_polygon;
		Vertex c = left.get_opposite_vertex(edge);
		Vertex d = right.get_opposite_vertex(edge);
		p.remove(left);
		p.remove(right);
		Edge cd = new Edge(c, d);
		cd.delaunay_edge = true;
		p.append(cd);
		append_polygon(p, d, b, c, left.patch);
		append_polygon(p, c, a, d, right.patch);
		return cd;
	}
}
