/*
 * An edge joins two vertices and records the polygons on either side, a seam, a sharp flag and a
 * stored midpoint vertex. The constructor links it into both end vertices' edge lists, so
 * adjacency is built by construction. The segment helpers project a point onto the edge with a
 * clamped parameter, and get_target_edge_length averages targets looked up through each end's
 * body_element.
 */
package teddy;

/**
 * left_polygon is the polygon whose winding runs from start to end; right_polygon the other.
 */
public class Edge {

    public Vertex start, end;
    public Polygon2 left_polygon, right_polygon;
    public Seam seam;
    public boolean sharp;
    public int index;
    /**
     * Stays null until get_mid_vertex stores one; mid_vertex() builds a new point on each call
     * without keeping it.
     */
    public Vertex mid_vertex;
    // set by Remesh on edges it has flipped
    public boolean delaunay_edge;

    // Registers the edge at both ends.
    public Edge(Vertex start, Vertex end){
	this.start = start;
	this.end = end;
	// Every Edge built is listed by both of its ends from here on.
	start.edges.append( this);
	end.edges.append( this);
    }

    public Edge(Vertex start, Vertex end, boolean sharp){
	this( start, end);
	this.sharp = sharp;
    }

    public double length(){
	return Vector3.distance( start, end);
    }

    // end - start
    public Vector3 vector3(){
	return new Vector3( start, end);
    }

    public boolean on_seam(){
	return seam != null;
    }

    public Vertex get_the_other_vertex(Vertex v){
	// A vertex that is neither end still yields start.
	if( v == start) return end;
	return start;
    }

    public boolean contain(Vertex v){
	return v == start || v == end;
    }

    public Vertex get_common_vertex(Edge edge){
	// When the two edges share both ends, start is returned.
	if( edge.contain( start)) return start;
	if( edge.contain( end)) return end;
	return null;
    }

    public Polygon2 get_common_polygon(Edge edge){
	// The null checks stop a missing left side from matching the other edge's missing side and
	// returning null before the right side is tried.
	if( left_polygon != null && (edge.left_polygon == left_polygon || edge.right_polygon == left_polygon)) return left_polygon;
	if( right_polygon != null && (edge.left_polygon == right_polygon || edge.right_polygon == right_polygon)) return right_polygon;
	return null;
    }

    public Polygon2 get_another_polygon(Polygon2 polygon){
	// A polygon on neither side yields left_polygon.
	if( polygon == left_polygon) return right_polygon;
	return left_polygon;
    }

    public Polygon2 left_polygon(){
	return left_polygon;
    }

    public Polygon2 right_polygon(){
	return right_polygon;
    }

    // makes the midpoint vertex and keeps it
    public Vertex get_mid_vertex(){
	mid_vertex = mid_vertex();
	return mid_vertex;
    }

    public Vertex mid_vertex(){
	return Vertex.mid_point( start, end);
    }

    /**
     * The parameter of v's foot on the segment, clamped to [0, 1].
     */
    double project_parameter(Vector3 v){
	Vector3 d = vector3();
	double l2 = d.dot_product( d);
	// A zero-length edge projects every point to start instead of dividing by zero.
	if( l2 == 0) return 0;
	// From (0,0,0) to (2,0,0), v=(3,1,0) gives 2*3/4 = 1.5, clamped to 1.
	double t = d.dot_product( new Vector3( start, v)) / l2;
	return Math.max( 0, Math.min( 1, t));
    }

    public Vertex project_as_a_segment(Vertex v){
	double t = project_parameter( v);
	if( t == 0) return new Vertex( start);
	if( t == 1) return new Vertex( end);
	return Vector3.interporate( start, end, t);
    }

    public double distance_as_a_segment(Vertex v){
	return Vector3.distance( v, project_as_a_segment( v));
    }

    /**
     * Mean of both ends' targets, read through their body links; capped on a seam.
     */
    public double get_target_edge_length(){
	// Ends with targets 0.1 and 0.3 give 0.2; a seam with maximum 0.15 lowers it to 0.15.
	double l = (target_edge_length( start) + target_edge_length( end)) / 2;
	if( seam != null) l = Math.min( l, seam.maximum_edge_length);
	return l;
    }

    static double target_edge_length(Vertex v){
	Object element = v.body_element;
	if( element instanceof Vertex) return ((Vertex)element).target_edge_length;
	if( element instanceof Edge){
	    Edge edge = (Edge)element;
	    return (edge.start.target_edge_length + edge.end.target_edge_length) / 2;
	}
	if( element instanceof Polygon2){
	    Polygon2 polygon = (Polygon2)element;
	    double l = 0;
	    for(int i=0; i<3; i++) l += polygon.get_vertex( i).target_edge_length;
	    return l / 3;
	}
	// No body element, or one of another type, falls back to v's own target.
	return v.target_edge_length;
    }
}
