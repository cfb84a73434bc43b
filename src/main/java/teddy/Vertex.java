package teddy;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A mesh vertex. edges holds every edge that ends here; polygons are read through them.
 */
public class Vertex extends Vector3 {

    public Vector3 normal;
    public LinkedList edges = new LinkedList();
    public int index;
    public boolean fixed;
    // the element of the fitted copy (Vertex, Edge or Polygon2) this vertex lies over, and the point on it
    public Object body_element;
    public Vertex body_vertex;
    public double target_edge_length;
    public double[] weight_vector;

    public Vertex(){
    }

    public Vertex(double x, double y, double z){
	super( x, y, z);
    }

    // same position and normal; no edges
    public Vertex(Vertex v){
	super( v);
	if( v.normal != null) normal = new Vector3( v.normal);
    }

    public Vertex(Vector3 v){
	super( v);
    }

    public double get_coord(int c){
	if( c == 0) return x;
	if( c == 1) return y;
	return z;
    }

    public void set_coord(int c, double value){
	if( c == 0) x = value;
	else if( c == 1) y = value;
	else z = value;
    }

    public Vertex translate(Vector3 v){
	return new Vertex( x + v.x, y + v.y, z + v.z);
    }

    public Vertex shift(Vector3 v){
	return translate( v);
    }

    public static Vertex translate(Vertex base, Vector3 v){
	return base.translate( v);
    }

    public void translate_self(Vector3 v){
	add_self( v);
    }

    // moves this vertex to p
    public void warp(Vector3 p){
	x = p.x;
	y = p.y;
	z = p.z;
    }

    public void warp(Vertex p){
	warp( (Vector3)p);
    }

    public static Vertex mid_point(Vertex a, Vertex b){
	return Vector3.interporate( a, b, 0.5);
    }

    public Vector3 reverse(){
	return multiple( -1);
    }

    public Vector3 copyVector3(){
	return new Vector3( this);
    }

    // the edge joining the two, or null
    public Edge get_shared_edge(Vertex v){
	Enumeration e = edges.elements();
	while( e.hasMoreElements()){
	    Edge edge = (Edge)e.nextElement();
	    if( edge.contain( v)) return edge;
	}
	return null;
    }

    public void remove_edge(Edge edge){
	edges.remove( edge);
    }

    public LinkedList polygons(){
	LinkedList polygons = new LinkedList();
	Enumeration e = edges.elements();
	while( e.hasMoreElements()){
	    Edge edge = (Edge)e.nextElement();
	    if( edge.left_polygon != null && !polygons.contains( edge.left_polygon)) polygons.append( edge.left_polygon);
	    if( edge.right_polygon != null && !polygons.contains( edge.right_polygon)) polygons.append( edge.right_polygon);
	}
	return polygons;
    }

    public LinkedList get_surrounding_vertices(){
	LinkedList vertices = new LinkedList();
	Enumeration e = edges.elements();
	while( e.hasMoreElements()){
	    vertices.append( ((Edge)e.nextElement()).get_the_other_vertex( this));
	}
	return vertices;
    }

    // the edges opposite this vertex in its polygons
    public LinkedList get_surrounding_edges(){
	LinkedList surrounding = new LinkedList();
	Enumeration e = polygons().elements();
	while( e.hasMoreElements()){
	    surrounding.append( ((Polygon2)e.nextElement()).get_opposite_edge( this));
	}
	return surrounding;
    }

    public boolean on_seam(){
	return get_seam() != null;
    }

    public Seam get_seam(){
	Enumeration e = edges.elements();
	while( e.hasMoreElements()){
	    Edge edge = (Edge)e.nextElement();
	    if( edge.seam != null) return edge.seam;
	}
	return null;
    }

    // edges of more than one seam, or more than two seam edges, meet here
    public boolean on_seam_cross(){
	Seam seam = null;
	int count = 0;
	Enumeration e = edges.elements();
	while( e.hasMoreElements()){
	    Edge edge = (Edge)e.nextElement();
	    if( edge.seam == null) continue;
	    if( seam != null && edge.seam != seam) return true;
	    seam = edge.seam;
	    count++;
	}
	return count > 2;
    }

    // neighbours along its seam edges
    public LinkedList get_sorrounding_vertices_on_seam(){
	LinkedList vertices = new LinkedList();
	Enumeration e = edges.elements();
	while( e.hasMoreElements()){
	    Edge edge = (Edge)e.nextElement();
	    if( edge.seam != null) vertices.append( edge.get_the_other_vertex( this));
	}
	return vertices;
    }

    public boolean on_sharp(){
	return get_sharp_edges().length >= 2;
    }

    public Edge[] get_sharp_edges(){
	Vector sharp = new Vector();
	Enumeration e = edges.elements();
	while( e.hasMoreElements()){
	    Edge edge = (Edge)e.nextElement();
	    if( edge.sharp) sharp.addElement( edge);
	}
	Edge[] result = new Edge[sharp.size()];
	sharp.copyInto( result);
	return result;
    }

    /**
     * Mean of the normals of the polygons round this vertex that polygon reaches without crossing a
     * sharp edge.
     */
    public Vector3 get_sharp_normal(Polygon2 polygon){
	Vector reached = new Vector();
	Vector stack = new Vector();
	stack.addElement( polygon);
	Vector3 normal = new Vector3();
	while( stack.size() > 0){
	    Polygon2 p = (Polygon2)stack.lastElement();
	    stack.removeElementAt( stack.size()-1);
	    if( p == null || reached.contains( p)) continue;
	    reached.addElement( p);
	    normal.add_self( p.normal);
	    for(int i=0; i<3; i++){
		Edge edge = p.edges[i];
		if( edge.contain( this) && !edge.sharp) stack.addElement( edge.get_another_polygon( p));
	    }
	}
	normal.normalize_self();
	return normal;
    }
}
