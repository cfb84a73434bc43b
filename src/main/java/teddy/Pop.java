package teddy;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Cuts loops drawn on the surface into the mesh h and edits the patch inside. Smooth and Crease
 * extend it and share its static h.
 */
public class Pop {

    public static Polyhedron h;

    public static Object[] remesh(Polyhedron polyhedron, SurfacePath surfacePath){
	return remesh( polyhedron, surfacePath, true, false);
    }

    public static Object[] remesh(Polyhedron polyhedron, SurfacePath surfacePath, boolean fix_seam, boolean left){
	h = polyhedron;
	return remesh( surfacePath, fix_seam, left);
    }

    /**
     * Cuts the loop in and returns {boundary_edges, patch_polygons}: the new path edges in path
     * order, each running along the path, and the polygons on the right of the path (on the left
     * with left set). Point 0 must lie inside a polygon.
     */
    public static Object[] remesh(SurfacePath surfacePath, boolean fix_seam, boolean left){
	// the loop closed by repeating its first point, then cut as an open path
	SurfacePath closed = new SurfacePath( h);
	closed.vertices = Util.duplicateVector( surfacePath.vertices);
	closed.elements = Util.duplicateVector( surfacePath.elements);
	closed.add( surfacePath.getVertex( 0), surfacePath.getPolygon( 0));

	if( fix_seam){
	    for(int i=0; i<surfacePath.size(); i++){
		if( surfacePath.onEdge( i) && surfacePath.getEdge( i).on_seam()) surfacePath.getVertex( i).fixed = true;
	    }
	}

	Object[] result = Crease.remesh_no_loop( closed);
	Vector boundary_edges = (Vector)result[0];
	Edge edge = (Edge)boundary_edges.elementAt(0);
	Polygon2 seed = left ? edge.left_polygon : edge.right_polygon;
	result[1] = Crease.propagate_polygons( seed, boundary_edges);
	return result;
    }

    /**
     * Walks the face of the cut polygon that lies on the left of edge, leaving it at v, and
     * returns its edges in order. At each vertex it takes the edge that turns most to the left,
     * seen along normal; at the dead end of a path it turns back along the same edge.
     */
    public static Vector find_loop(Edge edge, Vertex v, Vector3 normal, Vector visited, Vector dead_edges,
				   Vector possibleEdges, Vector newEdges){
	Vector loop = new Vector();
	Vertex start = edge.get_the_other_vertex( v);
	Edge current = edge;
	while( true){
	    loop.addElement( current);
	    visited.addElement( current);
	    if( v == start) break;

	    Vector3 back = new Vector3( v, current.get_the_other_vertex( v));
	    Edge next = current;
	    double max = -1;
	    for(int i=0; i<possibleEdges.size(); i++){
		Edge e = (Edge)possibleEdges.elementAt(i);
		if( e == current || !e.contain( v)) continue;
		Vector3 dir = new Vector3( v, e.get_the_other_vertex( v));
		double angle = Math.atan2( normal.dot_product( Vector3.cross_product( back, dir)), back.dot_product( dir));
		if( angle < 0) angle += 2 * Math.PI;
		if( angle > max){
		    max = angle;
		    next = e;
		}
	    }
	    current = next;
	    v = current.get_the_other_vertex( v);
	}
	return loop;
    }

    /**
     * Ear clipping in the polygon's plane: the loop's edges become triangles carrying the
     * polygon's patch, appended to h with the diagonals they need.
     */
    public static void triangulate(Vector loop, Polygon2 polygon){
	Vector vs = new Vector();
	Vertex v = ((Edge)loop.lastElement()).get_common_vertex( (Edge)loop.elementAt(0));
	for(int i=0; i<loop.size(); i++){
	    vs.addElement( v);
	    v = ((Edge)loop.elementAt(i)).get_the_other_vertex( v);
	}
	while( vs.size() > 2){
	    // the first clean ear; with none (a degenerate loop), the widest corner
	    int ear = -1;
	    int widest = 0;
	    double max = -Double.MAX_VALUE;
	    for(int i=0; ear == -1 && i<vs.size(); i++){
		Vertex v0 = (Vertex)vs.elementAt( Util.mod( i-1, vs.size()));
		Vertex v1 = (Vertex)vs.elementAt( i);
		Vertex v2 = (Vertex)vs.elementAt( Util.mod( i+1, vs.size()));
		double area = area( v0, v1, v2, polygon.normal);
		if( area > 0 && !contains_other( vs, v0, v1, v2, polygon.normal)) ear = i;
		if( area > max){
		    max = area;
		    widest = i;
		}
	    }
	    if( ear == -1) ear = widest;
	    add_polygon( (Vertex)vs.elementAt( Util.mod( ear-1, vs.size())), (Vertex)vs.elementAt( ear),
			 (Vertex)vs.elementAt( Util.mod( ear+1, vs.size())), polygon.patch);
	    vs.removeElementAt( ear);
	}
    }

    static void add_polygon(Vertex v0, Vertex v1, Vertex v2, Patch patch){
	h.append( new Polygon2( Crease.add_polygon_sub( v0, v1), Crease.add_polygon_sub( v1, v2),
				Crease.add_polygon_sub( v2, v0), patch));
    }

    // twice the signed area of v0 v1 v2 seen along normal
    static double area(Vertex v0, Vertex v1, Vertex v2, Vector3 normal){
	return normal.dot_product( Vector3.cross_product( new Vector3( v0, v1), new Vector3( v0, v2)));
    }

    // whether a loop vertex other than the corners lies in the triangle v0 v1 v2 or on its border
    static boolean contains_other(Vector vs, Vertex v0, Vertex v1, Vertex v2, Vector3 normal){
	double tolerance = -1e-6 * area( v0, v1, v2, normal);
	for(int i=0; i<vs.size(); i++){
	    Vertex v = (Vertex)vs.elementAt(i);
	    if( v == v0 || v == v1 || v == v2) continue;
	    if( area( v0, v1, v, normal) >= tolerance && area( v1, v2, v, normal) >= tolerance
		&& area( v2, v0, v, normal) >= tolerance) return true;
	}
	return false;
    }

    // by distance from start
    public static Vector sort_vertices_on_edge(Vector vs, Vertex start){
	Vector distances = new Vector();
	for(int i=0; i<vs.size(); i++){
	    distances.addElement( Double.valueOf( Vector3.distance( start, (Vertex)vs.elementAt(i))));
	}
	return Sort.sort( vs, distances);
    }

    // links h to a fresh fitted copy of itself
    public static void set_original_mesh(Polyhedron polyhedron, boolean slow_and_robust){
	SubdivMesh.create_skeleton_mesh( polyhedron, slow_and_robust);
    }

    /**
     * h's edges on seam as one chain in walk order, each running from the previous one's end; an
     * open seam from one of its ends.
     */
    public static Vector find_boundary_edges(Seam seam){
	Vector seam_edges = new Vector();
	for(int i=0; i<h.n_edges; i++){
	    if( h.edges[i].seam == seam) seam_edges.addElement( h.edges[i]);
	}
	Vector chain = new Vector();
	if( seam_edges.size() == 0) return chain;
	Edge edge = (Edge)seam_edges.elementAt(0);
	Vertex v = edge.start;
	// an open seam starts at an end: a vertex with one edge of the seam
	for(int i=0; i<seam_edges.size(); i++){
	    Edge e = (Edge)seam_edges.elementAt(i);
	    if( count_seam_edges( e.start, seam) == 1){ edge = e; v = e.start; break; }
	    if( count_seam_edges( e.end, seam) == 1){ edge = e; v = e.end; break; }
	}
	while( edge != null){
	    if( edge.start != v) flip( edge);
	    chain.addElement( edge);
	    v = edge.end;
	    Edge next = null;
	    Enumeration e = v.edges.elements();
	    while( e.hasMoreElements()){
		Edge u = (Edge)e.nextElement();
		if( u.seam == seam && !chain.contains( u)) next = u;
	    }
	    edge = next;
	}
	return chain;
    }

    static int count_seam_edges(Vertex v, Seam seam){
	int count = 0;
	Enumeration e = v.edges.elements();
	while( e.hasMoreElements()){
	    if( ((Edge)e.nextElement()).seam == seam) count++;
	}
	return count;
    }

    // reverses the edge's direction, keeping each polygon on its side of the surface
    static void flip(Edge edge){
	Vertex v = edge.start;
	edge.start = edge.end;
	edge.end = v;
	Polygon2 polygon = edge.left_polygon;
	edge.left_polygon = edge.right_polygon;
	edge.right_polygon = polygon;
    }

    // the vertices of the chain, in order
    public static Vector find_boundary_vertices(Vector boundary_edges){
	Vector vs = new Vector();
	for(int i=0; i<boundary_edges.size(); i++){
	    Edge edge = (Edge)boundary_edges.elementAt(i);
	    if( !vs.contains( edge.start)) vs.addElement( edge.start);
	    if( !vs.contains( edge.end)) vs.addElement( edge.end);
	}
	return vs;
    }

    // the edges of the polygons carrying patch
    public static Vector find_dirty_edges(Patch patch, Seam seam){
	Vector edges = new Vector();
	for(int i=0; i<h.n_polygons; i++){
	    Polygon2 polygon = h.polygons[i];
	    if( polygon.patch != patch) continue;
	    for(int k=0; k<3; k++){
		if( !edges.contains( polygon.edges[k])) edges.addElement( polygon.edges[k]);
	    }
	}
	return edges;
    }

    // the vertices of the polygons carrying patch
    public static Vector find_dirty_vertices(Patch patch, Seam seam){
	Vector vs = new Vector();
	for(int i=0; i<h.n_polygons; i++){
	    Polygon2 polygon = h.polygons[i];
	    if( polygon.patch != patch) continue;
	    for(int k=0; k<3; k++){
		if( !vs.contains( polygon.get_vertex( k))) vs.addElement( polygon.get_vertex( k));
	    }
	}
	return vs;
    }

    /**
     * Relaxes the patch's inner vertices to a soap film on the held boundary, passing until they
     * stop moving, then sets h's normals.
     */
    public static void soap(Vector boundary_edges, Vector patch_polygons){
	Vector boundary_vertices = find_boundary_vertices( boundary_edges);
	Vector internal_vertices = new Vector();
	for(int i=0; i<patch_polygons.size(); i++){
	    Polygon2 polygon = (Polygon2)patch_polygons.elementAt(i);
	    for(int k=0; k<3; k++){
		Vertex v = polygon.get_vertex( k);
		if( !boundary_vertices.contains( v) && !internal_vertices.contains( v)) internal_vertices.addElement( v);
	    }
	}
	double size = 0;
	for(int i=0; i<boundary_edges.size(); i++) size += ((Edge)boundary_edges.elementAt(i)).length();
	for(int pass=0; pass<1000; pass++){
	    Vector3[] before = new Vector3[internal_vertices.size()];
	    for(int i=0; i<before.length; i++) before[i] = new Vector3( (Vertex)internal_vertices.elementAt(i));
	    BoundarySmooth.smooth( h, internal_vertices, boundary_vertices);
	    double move = 0;
	    for(int i=0; i<before.length; i++) move = Math.max( move, Vector3.distance( before[i], (Vertex)internal_vertices.elementAt(i)));
	    if( move < size * 1e-6) break;
	}
	h.set_normals();
    }

    // h's edges on seam are no longer sharp
    public static void remove_sharp(Seam seam){
	for(int i=0; i<h.n_edges; i++){
	    if( h.edges[i].seam == seam) h.edges[i].sharp = false;
	}
    }
}
