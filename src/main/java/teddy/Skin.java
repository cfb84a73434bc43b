/*
 * Keeps a skin mesh attached to a body mesh and relaxes it over that surface. calculate_curvature
 * gives each vertex a target edge length from how its edges bend away from its normal, then
 * prevail limits that length by the targets of nearby vertices. Each skin vertex records a
 * body_element (Polygon2, Edge or Vertex) and a body_vertex, which move_along_body_surface updates
 * by stepping greedily toward a target point. drift moves vertices toward weighted neighbour
 * centroids, walks them across the body, then warps them to a least-squares fit. The init/update
 * methods must anchor vertices before any walk or drift reads body_element.
 */
package teddy;

import java.util.Enumeration;
import java.util.Vector;

public class Skin {
	/**
	 * Used twice: it scales the radius-derived edge length in calculate_curvature, and it damps
	 * each centroid step so a vertex moves 80% of the way.
	 */
	public static final double RADIUS_TO_EDGE_LENGTH = 0.8;

	public Skin() {
	}

	/**
	 * Copies the vertex array into a Vector so that whole meshes and subsets share the Vector
	 * overload.
	 */
	public static void calculate_curvature(Polyhedron polyhedron) {
		Vector vertices = new Vector();
		for (int i = 0; i < polyhedron.n_vertices; i++) {
			vertices.addElement(polyhedron.vertices[i]);
		}
		calculate_curvature(vertices);
	}

	/**
	 * Expects a non-empty list whose first vertex has a polygon. The clamp bounds come from that
	 * polygon's patch, so a unit_length of 1.0 gives the range [0.1, 3.0] for every vertex.
	 */
	public static void calculate_curvature(Vector vertices) {
		double max_edge_length =
			((Polygon2) ((Vertex) vertices.elementAt(0)).polygons().head()).patch.unit_length * 3.0;
		double min_edge_length =
			((Polygon2) ((Vertex) vertices.elementAt(0)).polygons().head()).patch.unit_length / 10.0;

		for (int i = 0; i < vertices.size(); i++) {
			Vertex v = (Vertex) vertices.elementAt(i);
			// 10000 means no limit. If no edge yields a value, the clamp below gives the vertex
			// max_edge_length.
			double max_radius_around_v = 10000;
			Vector3 normal = v.normal;
			Enumeration e = v.edges.elements();
			while (e.hasMoreElements()) {
				Edge edge = (Edge) e.nextElement();
				Vector3 vec = new Vector3(v, edge.get_the_other_vertex(v));
				// On a sharp vertex the normal is replaced for each edge. Sharp edges use a normal
				// built from the two sharp neighbours, and other edges use the sharp normal for
				// the edge's left_polygon.
				if (v.on_sharp()) {
					if (edge.sharp) {
						Edge[] sharp_edges = v.get_sharp_edges();
						Vector3 vec0 = new Vector3(v, sharp_edges[0].get_the_other_vertex(v));
						Vector3 vec1 = new Vector3(v, sharp_edges[1].get_the_other_vertex(v));
						// The cross product is zero when the two sharp edges are collinear. The
						// normal then becomes null and the edge is skipped.
						normal = Vector3.cross_product(vec0, vec1);
						if (normal.length() == 0) {
							normal = null;
						} else {
							// Crossing each sharp edge with the plane normal gives a perpendicular
							// to it inside that plane. Their normalised sum serves as the crease
							// normal.
							vec0 = Vector3.cross_product(vec0, normal);
							vec1 = Vector3.cross_product(normal, vec1);
							normal = Vector3.add(vec0, vec1);
							normal.normalize_self();
						}
					} else {
						normal = v.get_sharp_normal(edge.left_polygon);
					}
				}
				if (normal != null) {
					double cos = Vector3.cos(normal, vec);
					cos = Math.abs(cos);
					// Here l is the radius of the sphere that touches v's tangent plane at v and
					// passes through the neighbour: L/(2·cos). For example, L = 2 and cos = 0.5
					// give 2, which becomes 1.6 after scaling. An edge lying in the tangent plane
					// gives cos 0 and an infinite l, which Math.min ignores.
					double l = edge.length() / 2.0 / cos;
					l *= RADIUS_TO_EDGE_LENGTH;
					if (Double.isNaN(l) == false) {
						max_radius_around_v = Math.min(max_radius_around_v, l);
					}
				}
			}
			// Clamps the value to the bounds. For example, a radius of 5 with bounds [0.1, 3]
			// becomes 3.
			v.target_edge_length = Math.max(min_edge_length, Math.min(max_radius_around_v, max_edge_length));
		}
		// The results are buffered because prevail reads the neighbours' target_edge_length.
		// Writing in place would make the outcome depend on vertex order.
		double[] target_length = new double[vertices.size()];
		for (int i = 0; i < vertices.size(); i++) {
			Vertex v = (Vertex) vertices.elementAt(i);
			target_length[i] = prevail(v, v.target_edge_length);
		}
		for (int i = 0; i < vertices.size(); i++) {
			Vertex v = (Vertex) vertices.elementAt(i);
			v.target_edge_length = target_length[i];
		}
	}

	/**
	 * Pairs vertices by index, so both meshes must list their vertices in the same order. A count
	 * mismatch only prints a message, and the loop still runs over polyhedron's count.
	 */
	public static void init_bodyPolygon_and_bodyVertex(Polyhedron polyhedron, Polyhedron body) {
		if (polyhedron.n_vertices != body.n_vertices) {
			System.out.println("error in Skin.init_bodyPolygon_and_bodyVertex()");
		}
		for (int i = 0; i < polyhedron.n_vertices; i++) {
			Vertex v = polyhedron.vertices[i];
			v.body_vertex = body.vertices[i];
			v.body_element = body.vertices[i];
		}
	}

	/**
	 * Fills only vertices that have no body_element yet. Each one starts its walk from the element
	 * of an anchored neighbour.
	 */
	public static void update_bodyPolygon_and_bodyVertex(Polyhedron polyhedron, Polyhedron body) {
		for (int i = 0; i < polyhedron.n_vertices; i++) {
			Vertex v = polyhedron.vertices[i];
			if (v.body_element == null) {
				// Vertices are filled in index order, so one filled earlier can serve as the
				// parent for a later one. If no neighbour has a body element, v is left unlinked.
				Vertex parent = find_useful_neighbor(v);
				if (parent == null) continue;
				Object[] result = move_along_body_surface(v.get_seam(), parent.body_element, v);
				v.body_element = result[0];
				v.body_vertex = (Vertex) result[1];
			}
		}
	}

	/**
	 * Single-vertex form. It does nothing when base is not anchored.
	 */
	public static void update_bodyPolygon_and_bodyVertex(Vertex v, Vertex base, Seam seam) {
		if (base.body_element == null) {
			return;
		}

		Object[] result = move_along_body_surface(seam, base.body_element, v);
		v.body_element = result[0];
		v.body_vertex = (Vertex) result[1];
	}

	/**
	 * A seam vertex accepts only seam neighbours, so its walk starts on the seam. The method
	 * returns the first match in get_surrounding_vertices order.
	 */
	static Vertex find_useful_neighbor(Vertex v) {
		Enumeration e = v.get_surrounding_vertices().elements();
		while (e.hasMoreElements()) {
			Vertex u = (Vertex) e.nextElement();
			if (v.on_seam()) {
				if (u.on_seam() && u.body_element != null) {
					return u;
				}
			} else {
				if (u.body_element != null) {
					return u;
				}
			}
		}
		System.out.println("error in Skin.find_useful_neighbor()");
		return null;
	}

	/**
	 * Off a seam, the vector is the vertex normal scaled by -h/10000, where h is the patch's
	 * implicit value; h = 50 gives a step of 0.005 against the normal. On a seam, it averages the
	 * same step over all adjacent polygons, each with its own patch function and polygon normal.
	 */
	static Vector3 get_vector_to_isosurface(Vertex v) {
		if (!v.on_seam()) {
			Vector3 dv;
			double h = ((Polygon2) v.polygons().head()).patch.iFunction.get_value(v);
			if (Double.isNaN(h)) {
				System.out.println("height Nan");
			}
			dv = v.normal;
			dv = dv.multiple(-h / 10000);
			return dv;
		} else {
			Vector3 dv = new Vector3();
			LinkedList polygons = v.polygons();
			Enumeration e = polygons.elements();
			while (e.hasMoreElements()) {
				Polygon2 polygon = (Polygon2) e.nextElement();
				double h = polygon.patch.iFunction.get_value(v);
				if (Double.isNaN(h)) {
					System.out.println("height Nan");
				}
				Vector3 d = polygon.normal.multiple(-h / 10000);
				dv = dv.add(d.multiple(1.0 / polygons.size()));
			}
			return dv;
		}
	}

	/**
	 * Remeshing runs between lock and unlock. set_indices then renumbers elements, because
	 * refinement changes topology.
	 */
	public static void refine_mesh_connectivity(Polyhedron p) {
		p.lock();
		Remesh.refine_mesh_connectivity(p);
		p.unlock();
		p.set_indices();
	}

	public static void refine_mesh_connectivity(Polyhedron p, Vector vertices) {
		p.lock();
		Remesh.refine_mesh_connectivity(p, vertices);
		p.unlock();
		p.set_indices();
	}

	public static void refine_mesh_connectivity_split_only(Polyhedron p, Vector vertices) {
		p.lock();
		Remesh.refine_mesh_connectivity_split_only(p, vertices);
		p.unlock();
		p.set_indices();
	}

	/**
	 * Splits each triangle into four. The new vertex list holds the originals followed by one
	 * midpoint per edge, and each edge becomes two halves. For each triangle, v0..v5 alternate
	 * corner and midpoint, and three inner edges join the midpoints. The corner-midpoint halves
	 * are found with get_shared_edge and take their seam and sharp flags from the parent edge. The
	 * four children are the centre triangle and three corner triangles, and all keep the parent
	 * patch.
	 */
	public static void subdivide(Polyhedron h) {
		h._vertices = new LinkedList();
		h._edges = new LinkedList();
		h._polygons = new LinkedList();

		for (int i = 0; i < h.n_vertices; i++) {
			h._vertices.append(h.vertices[i]);
		}
		Vertex mid_vertex;
		for (int i = 0; i < h.n_edges; i++) {
			mid_vertex = h.edges[i].get_mid_vertex();
			h._vertices.append(mid_vertex);
			h._edges.append(new Edge(h.edges[i].start, mid_vertex));
			h._edges.append(new Edge(mid_vertex, h.edges[i].end));
		}
		Polygon2 polygon;
		Vertex v0, v1, v2, v3, v4, v5;
		Edge edge01, edge12, edge23, edge34, edge45, edge50;
		Edge edge13, edge35, edge51;
		for (int i = 0; i < h.n_polygons; i++) {
			polygon = h.polygons[i];
			v0 = polygon.get_vertex(0);
			// Expects edges[k].mid_vertex to be the midpoint produced by get_mid_vertex in the
			// previous loop.
			v1 = polygon.edges[0].mid_vertex;
			v2 = polygon.get_vertex(1);
			v3 = polygon.edges[1].mid_vertex;
			v4 = polygon.get_vertex(2);
			v5 = polygon.edges[2].mid_vertex;
			edge13 = new Edge(v1, v3);
			edge35 = new Edge(v3, v5);
			edge51 = new Edge(v5, v1);
			edge01 = v0.get_shared_edge(v1);
			edge12 = v1.get_shared_edge(v2);
			edge23 = v2.get_shared_edge(v3);
			edge34 = v3.get_shared_edge(v4);
			edge45 = v4.get_shared_edge(v5);
			edge50 = v5.get_shared_edge(v0);
			edge01.seam = edge12.seam = polygon.edges(0).seam;
			edge23.seam = edge34.seam = polygon.edges(1).seam;
			edge45.seam = edge50.seam = polygon.edges(2).seam;
			edge01.sharp = edge12.sharp = polygon.edges(0).sharp;
			edge23.sharp = edge34.sharp = polygon.edges(1).sharp;
			edge45.sharp = edge50.sharp = polygon.edges(2).sharp;

			h._polygons.append(new Polygon2(edge13, edge35, edge51, polygon.patch));
			h._polygons.append(new Polygon2(edge01, edge51, edge50, polygon.patch));
			h._polygons.append(new Polygon2(edge12, edge23, edge13, polygon.patch));
			h._polygons.append(new Polygon2(edge34, edge45, edge35, polygon.patch));
			h._edges.append(edge13);
			h._edges.append(edge35);
			h._edges.append(edge51);
		}
		// Detaches the parent edges from their endpoints once every child exists, so each vertex's
		// edge list holds only the new halves before the lists become arrays.
		for (int i = 0; i < h.n_edges; i++) {
			Edge edge = h.edges[i];
			edge.start.remove_edge(edge);
			edge.end.remove_edge(edge);
		}
		h.postprocess_list_to_array();
		h.set_parameters();
	}

	public static void drift_main(Polyhedron polyhedron) {
		for (int i = 0; i < polyhedron.n_vertices; i++) {
			Vertex v = polyhedron.vertices[i];
			// Fixed vertices and seam crossings never move.
			if (!v.fixed && !v.on_seam_cross()) {
				drift(v);
			}
		}
	}

	/**
	 * Vertices move in place in list order, so later vertices see the new positions of earlier
	 * ones.
	 */
	public static void drift_main(Vector vertices) {
		for (int i = 0; i < vertices.size(); i++) {
			Vertex v = (Vertex) vertices.elementAt(i);
			if (!v.fixed && !v.on_seam_cross()) {
				drift(v);
			}
		}
	}

	/**
	 * Runs three stages. It computes a damped centroid target, walks the body surface toward it
	 * (which also warps v onto the body), then warps v to the least-squares position over its body
	 * element. A NaN step leaves the vertex untouched.
	 */
	public static void drift(Vertex v) {
		Vector3 cv = get_vector_to_centroid(v);
		if (Double.isNaN(cv.x)) {
			System.out.println("NaN in drift");
			return;
		}
		Vertex target = Vertex.translate(v, cv);
		walk_body_surface_to(v, target);
		v.warp(LeastSquareFit.calculate_position(v, v.body_vertex, v.body_element));
	}

	public static void drift(Polyhedron polyhedron, int iteration) {
		for (int i = 0; i < iteration; i++) {
			drift_main(polyhedron);
		}
	}

	/**
	 * One pass followed by a normal refresh. The iterated overloads never recompute normals
	 * between passes.
	 */
	public static void _drift(Polyhedron polyhedron) {
		drift_main(polyhedron);
		polyhedron.set_normals();
	}

	public static void drift(Vector vertices, int iteration) {
		for (int i = 0; i < iteration; i++) {
			drift_main(vertices);
		}
	}

	/**
	 * Needs v.body_element to be set. A non-null seam limits the walk to that seam's edges and
	 * vertices.
	 */
	public static void walk_body_surface_to(Vertex v, Vertex p) {
		Seam seam = v.get_seam();
		Object[] result = Skin.move_along_body_surface(seam, v.body_element, p);
		v.body_element = result[0];
		v.body_vertex = (Vertex) result[1];
		v.warp(v.body_vertex);
	}

	/**
	 * Steps against the normal by h/100. Only a zero slope stops the move.
	 */
	public static void drift_to_implicit_surface(Polyhedron polyhedron, Vertex v) {
		double h = polyhedron.iFunction.get_value(v);
		double slope = polyhedron.iFunction.get_slope(v, v.normal);
		if (slope == 0) {
			return;
		}
		Vector3 dv = v.normal.multiple(-h / 100);
		v.warp(v.translate(dv));
	}

	/**
	 * Averages the vectors to the surrounding edge midpoints, weighted by edge length. It removes
	 * the component along the normal so the move stays tangential (given a unit normal) and
	 * applies half of it. With no surrounding edges the division gives NaN.
	 */
	public static void drift_to_center(Vertex v) {
		double length = 0;
		Vertex v_to_c = new Vertex();
		LinkedList surrounding_edges = v.get_surrounding_edges();
		Enumeration e = surrounding_edges.elements();
		while (e.hasMoreElements()) {
			Edge edge = (Edge) e.nextElement();
			Vector3 v_to_m = new Vector3(v, edge.mid_vertex());
			v_to_c.add_self(v_to_m.multiple(edge.length()));
			length += edge.length();
		}
		v_to_c.multiple_self(1.0 / length);
		double cos = v.normal.dot_product(v_to_c);
		Vector3 slide_vector = v_to_c.add(v.normal.multiple(-cos));
		v.add_self(slide_vector.multiple(1.0 / 2.0));
	}

	static Vector3 get_vector_to_centroid(Vertex v) {
		Vector3 dv = null;
		if (v.on_seam()) {
			dv = get_vector_to_centroid_on_seam(v);
		} else {
			Vertex center = new Vertex();
			double weight_sum = 0;
			Enumeration e = v.edges.elements();
			while (e.hasMoreElements()) {
				Edge edge = (Edge) e.nextElement();
				Vertex u = edge.get_the_other_vertex(v);
				// Edges longer than their target pull harder. With target 1, neighbours at lengths
				// 2 and 1 get weights 2 and 1, so the centre lies two thirds of the way toward the
				// far one.
				double weight = edge.length() / edge.get_target_edge_length();
				center.add_self(u.multiple(weight));
				weight_sum += weight;
			}
			center.multiple_self(1.0 / weight_sum);
			dv = new Vector3(v, center);
			dv = dv.multiple(RADIUS_TO_EDGE_LENGTH);
		}
		return dv;
	}

	static Vector3 get_vector_to_centroid_on_seam(Vertex v) {
		Vector3 dv;
		Vertex center = new Vertex();
		LinkedList vertices = v.get_sorrounding_vertices_on_seam();
		// Only a seam vertex with exactly two seam neighbours moves, to 80% of the way toward
		// their midpoint. Seam ends and junctions get a zero step.
		if (vertices.size() != 2) {
			return new Vector3(0, 0, 0);
		}
		Enumeration e = vertices.elements();
		while (e.hasMoreElements()) {
			center.add_self((Vertex) e.nextElement());
		}
		center.multiple_self(1.0 / vertices.size());
		dv = new Vector3(v, center);
		dv = dv.multiple(RADIUS_TO_EDGE_LENGTH);
		return dv;
	}

	/**
	 * Caps a step at half the average edge length. An average of 1 turns a step of length 0.8 into
	 * 0.5.
	 */
	static Vector3 adjust_dv(Vector3 dv, Vertex v) {
		double l = dv.length();
		double edge_length = Skin.average_edge_length(v);
		double max_l = edge_length / 2.0;
		if (l < max_l) {
			return dv;
		} else {
			return dv.multiple(max_l / l);
		}
	}

	/**
	 * A vertex with no edges gives 0/0, which is NaN.
	 */
	static double average_edge_length(Vertex v) {
		double l = 0;
		Enumeration e = v.edges.elements();
		while (e.hasMoreElements()) {
			Edge edge = (Edge) e.nextElement();
			l += edge.length();
		}
		l /= v.edges.size();
		return l;
	}

	/**
	 * Runs a breadth-first search from center over vertices closer than r, and r shrinks as limits
	 * are found. This caps center's length by the lengths wanted nearby and also ends the search
	 * sooner.
	 */
	public static double prevail(Vertex center, double r) {
		Queue queue = new Queue();
		Vector visited = new Vector();
		queue.append(center);
		visited.addElement(center);

		while (queue.size() > 0) {
			Vertex v = (Vertex) queue.dequeue();
			r = prevail(v, center, r, queue, visited);
		}
		return r;
	}

	public static double prevail(Vertex v, Vertex center, double r, Queue queue, Vector visited) {
		LinkedList vs = v.get_surrounding_vertices();
		Enumeration e = vs.elements();
		while (e.hasMoreElements()) {
			Vertex u = (Vertex) e.nextElement();
			double d = Vector3.distance(center, u);
			if (d < r && visited.contains(u) == false) {
				//visited.contains is time consuming
				//replace visited with hash table?

				double l = v.target_edge_length;
				// A vertex at distance d whose target is t allows at most max(d - t, t). For
				// example, d = 3 and t = 1 cap r at 2.
				l = Math.max(d - l, l);

				r = Math.min(r, l);

				visited.addElement(u);
				queue.append(u);
			}
		}
		return r;
	}

	/**
	 * Greedy descent toward target_vertex, returning {element, point on body}. From a polygon,
	 * find_closest_point gives a point and the element holding it, and the walk recurses unless
	 * that element is the polygon itself. From an edge or vertex it moves to whichever
	 * neighbouring element is nearest. Null comes back for an unknown type or when no edge case
	 * matches.
	 */
	public static Object[] move_along_body_surface(Seam seam, Object body_element, Vertex target_vertex) {
		if (body_element instanceof Polygon2) {
			Polygon2 polygon = (Polygon2) body_element;
			Object[] result = polygon.find_closest_point(target_vertex);
			Vertex vertex = (Vertex) result[0];
			if (result[1] instanceof Polygon2) {
				Object[] a = {
					polygon, vertex};
				return a;
			} else if (result[1] instanceof Edge) {
				Edge next_edge = (Edge) result[1];
				return Skin.move_along_body_surface(seam, next_edge, target_vertex);
			} else {
				Vertex next_vertex = (Vertex) result[1];
				return Skin.move_along_body_surface(seam, next_vertex, target_vertex);
			}
		} else if (body_element instanceof Edge) {
			Edge edge = (Edge) body_element;
			double d_start = Vector3.distance(edge.start, target_vertex);
			double d_end = Vector3.distance(edge.end, target_vertex);
			double d_edge = edge.distance_as_a_segment(target_vertex);
			double d_left = edge.left_polygon().distance_as_a_segment(target_vertex);
			double d_right = edge.right_polygon().distance_as_a_segment(target_vertex);
			// On a seam both polygon distances are pushed to 10000, which keeps the walk on edges
			// and vertices.
			if (seam != null) {
				d_left = 10000;
				d_right = 10000;
			}
			// Ties go to the earliest case: start, then end, then the segment, then left, then
			// right.
			if (d_start <= d_edge && d_start <= d_end && d_start <= d_left && d_start <= d_right) {
				return Skin.move_along_body_surface(seam, edge.start, target_vertex);
			} else if (d_end <= d_edge && d_end <= d_start && d_end <= d_left && d_end <= d_right) {
				return Skin.move_along_body_surface(seam, edge.end, target_vertex);
			} else if (d_edge <= d_start && d_edge <= d_end && d_edge <= d_left && d_edge <= d_right) {
				Object[] result = {
					edge, edge.project_as_a_segment(target_vertex)};
				return result;
			} else if (d_left <= d_start && d_left <= d_end && d_left <= d_edge && d_left <= d_right) {
				return Skin.move_along_body_surface(seam, edge.left_polygon(), target_vertex);
			} else if (d_right <= d_start && d_right <= d_end && d_right <= d_edge && d_right <= d_left) {
				return Skin.move_along_body_surface(seam, edge.right_polygon(), target_vertex);
			} else {
				System.out.println("ouch Skin");
			}
		} else if (body_element instanceof Vertex) {
			Vertex vertex = (Vertex) body_element;
			double min = Vector3.distance(vertex, target_vertex);
			Object next_element = vertex;
			Enumeration e = vertex.edges.elements();
			while (e.hasMoreElements()) {
				Edge edge = (Edge) e.nextElement();
				if (seam == null || edge.seam == seam) {
					double d = edge.distance_as_a_segment(target_vertex);
					// Only a strictly smaller distance moves the walk on. Otherwise the vertex is
					// its own answer.
					if (d < min) {
						min = d;
						next_element = edge;
					}
				}
			}
			if (seam == null) {
				Enumeration e1 = vertex.polygons().elements();
				while (e1.hasMoreElements()) {
					Polygon2 polygon = (Polygon2) e1.nextElement();
					double d = polygon.distance_as_a_segment(target_vertex);
					if (d < min) {
						min = d;
						next_element = polygon;
					}
				}
			}

			if (next_element == vertex) {
				Object[] a = {
					vertex, vertex};
				return a;
			} else {
				return Skin.move_along_body_surface(seam, next_element, target_vertex);
			}
		}
		return null;
	}

	/**
	 * Takes the first and last seam edges at v and expects at least two. An angle below 0.66π,
	 * about 119°, counts as a peak.
	 */
	public static boolean seam_peak(Vertex v) {
		Edge edge0 = null;
		Edge edge1 = null;
		Enumeration e = v.edges.elements();
		while (e.hasMoreElements()) {
			Edge edge = (Edge) e.nextElement();
			if (edge.seam != null) {
				if (edge0 == null) {
					edge0 = edge;
				} else {
					edge1 = edge;
				}
			}
		}
		Vector3 vec0 = new Vector3(v, edge0.get_the_other_vertex(v));
		Vector3 vec1 = new Vector3(v, edge1.get_the_other_vertex(v));
		return vec0.get_relative_angle(vec1) < Math.PI * 0.66;
	}

	/**
	 * Maps 2D coordinates back to 3D as base + x·cx + y·cy, which undoes project when the axes are
	 * orthonormal.
	 */
	public static Vertex reverse_project(Vertex base, Vector3 x_vector, Vector3 y_vector, Vector2 coords) {
		return Vertex.translate(base, Vector3.add(Vector3.multiply(x_vector, coords.x), Vector3.multiply(y_vector, coords.y)));
	}

	public static Vector2 project(Vertex vertex, Vertex base, Vector3 x_vector, Vector3 y_vector) {
		Vector3 vector = new Vector3(base, vertex);
		return project(vector, x_vector, y_vector);
	}

	/**
	 * Dot products give true coordinates only for unit, orthogonal axes.
	 */
	public static Vector2 project(Vector3 vector, Vector3 x_vector, Vector3 y_vector) {
		return new Vector2(Vector3.dot_product(x_vector, vector), Vector3.dot_product(y_vector, vector));
	}

	/**
	 * Starting at -2, below any cosine, means the first edge always counts. An empty list returns
	 * null, and direction sign matters: an edge pointing against y scores -1.
	 */
	static Edge find_vertical_edge(LinkedList edges, Vector3 y) {
		Edge v_edge = null;
		double max_cos = -2;
		Enumeration e = edges.elements();
		while (e.hasMoreElements()) {
			Edge edge = (Edge) e.nextElement();
			Vector3 edge_vector = edge.vector3();
			double cos = edge_vector.get_normalized().cos(y);
			if (cos > max_cos) {
				max_cos = cos;
				v_edge = edge;
			}
		}
		return v_edge;
	}
}
