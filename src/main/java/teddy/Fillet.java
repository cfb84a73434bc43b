package teddy;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Fillet {

    /**
     * The loop on the surface at distance radius round the base edges, with them on its right,
     * as a SurfacePath of edge crossings. Distances are taken over the region reached from the
     * base edges through vertices nearer than radius.
     */
    public static SurfacePath get_offset_path(Vector base_edges, double radius){
	Hashtable distances = new Hashtable();
	Vector queue = Pop.find_boundary_vertices( base_edges);
	for(int i=0; i<queue.size(); i++){
	    Vertex v = (Vertex)queue.elementAt(i);
	    distances.put( v, Double.valueOf( distance( base_edges, v)));
	}
	for(int i=0; i<queue.size(); i++){
	    Enumeration e = ((Vertex)queue.elementAt(i)).get_surrounding_vertices().elements();
	    while( e.hasMoreElements()){
		Vertex u = (Vertex)e.nextElement();
		if( distances.containsKey( u)) continue;
		double d = distance( base_edges, u);
		distances.put( u, Double.valueOf( d));
		if( d < radius) queue.addElement( u);
	    }
	}
	return trace( distances, radius);
    }

    static double distance(Vector edges, Vertex v){
	double min = Double.MAX_VALUE;
	for(int i=0; i<edges.size(); i++){
	    min = Math.min( min, ((Edge)edges.elementAt(i)).distance_as_a_segment( v));
	}
	return min;
    }

    /**
     * The loop where values cross level, chained through the triangles, with the vertices below
     * level on its right. A vertex without a value counts as above.
     */
    static SurfacePath trace(Hashtable values, double level){
	Edge first = null;
	Enumeration keys = values.keys();
	while( first == null && keys.hasMoreElements()){
	    Vertex v = (Vertex)keys.nextElement();
	    if( !below( values, v, level)) continue;
	    Enumeration e = v.edges.elements();
	    while( first == null && e.hasMoreElements()){
		Edge edge = (Edge)e.nextElement();
		if( !below( values, edge.get_the_other_vertex( v), level)) first = edge;
	    }
	}
	SurfacePath path = new SurfacePath( Pop.h);
	Vertex a = crossing( values, first, level);
	Polygon2 polygon = first.left_polygon;
	Edge next = next_crossing( values, polygon, first, level);
	Vertex w = below( values, first.start, level) ? first.start : first.end;
	Vector3 ab = new Vector3( a, crossing( values, next, level));
	if( polygon.normal.dot_product( Vector3.cross_product( ab, new Vector3( a, w))) > 0) polygon = first.right_polygon;

	path.add( a, first);
	Edge edge = first;
	while( true){
	    edge = next_crossing( values, polygon, edge, level);
	    if( edge == first) break;
	    path.add( crossing( values, edge, level), edge);
	    polygon = edge.get_another_polygon( polygon);
	}
	return path;
    }

    static boolean below(Hashtable values, Vertex v, double level){
	Double value = (Double)values.get( v);
	return value != null && value.doubleValue() < level;
    }

    // the other edge of polygon that level crosses
    static Edge next_crossing(Hashtable values, Polygon2 polygon, Edge edge, double level){
	for(int k=0; k<3; k++){
	    Edge e = polygon.edges[k];
	    if( e != edge && below( values, e.start, level) != below( values, e.end, level)) return e;
	}
	return null;
    }

    // where level crosses the edge, kept off its ends
    static Vertex crossing(Hashtable values, Edge edge, double level){
	double f0 = ((Double)values.get( edge.start)).doubleValue();
	double f1 = ((Double)values.get( edge.end)).doubleValue();
	double t = Math.max( 0.05, Math.min( 0.95, (level - f0) / (f1 - f0)));
	return Vector3.interporate( edge.start, edge.end, t);
    }

    // Merge's fillet width
    public static final double WIDTH = 0.07;

    /**
     * Rounds the sharp seam of the boundary edges: splits the long edges near it on a copy
     * fitted to h as it is now, clears its sharpness and smooths the vertices within width of
     * it, holding the ring outside.
     */
    public static void fillet(Polyhedron h, Vector boundary_edges, double width){
	Pop.h = h;
	Seam seam = ((Edge)boundary_edges.elementAt(0)).seam;
	// fitted while still sharp, so that the split vertices keep to both sides of the seam
	h.set_normals();
	Pop.set_original_mesh( h, true);
	Skin.refine_mesh_connectivity_split_only( h, Merge.gather_nearby_edges( boundary_edges, seam));
	h.set_normals();

	boundary_edges = Pop.find_boundary_edges( seam);
	for(int i=0; i<boundary_edges.size(); i++) ((Edge)boundary_edges.elementAt(i)).sharp = false;
	Vector nearby = Merge.gather_nearby_vertices( boundary_edges, seam);
	Vector internal_vertices = new Vector();
	for(int i=0; i<nearby.size(); i++){
	    Vertex v = (Vertex)nearby.elementAt(i);
	    if( distance( boundary_edges, v) < width) internal_vertices.addElement( v);
	}
	Vector boundary_vertices = new Vector();
	for(int i=0; i<internal_vertices.size(); i++){
	    Enumeration e = ((Vertex)internal_vertices.elementAt(i)).get_surrounding_vertices().elements();
	    while( e.hasMoreElements()){
		Vertex u = (Vertex)e.nextElement();
		if( !internal_vertices.contains( u) && !boundary_vertices.contains( u)) boundary_vertices.addElement( u);
	    }
	}
	for(int i=0; i<5; i++){
	    BoundarySmooth.smooth( h, internal_vertices, boundary_vertices);
	}
	h.set_normals();
    }

    // along path.seam, with Merge's width
    public static void fillet(Polyhedron h, SurfacePath surfacePath){
	Pop.h = h;
	fillet( h, Pop.find_boundary_edges( surfacePath.seam), WIDTH);
    }
}
