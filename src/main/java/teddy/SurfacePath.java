package teddy;

import java.util.Vector;

/**
 * Points on a mesh, each on an edge or inside a polygon; consecutive points share a polygon. A
 * closed path does not repeat its first point.
 */
public class SurfacePath {

    Polyhedron polyhedron;
    Vector vertices = new Vector();
    // the Edge or Polygon2 each point lies in
    Vector elements = new Vector();
    public Seam seam;

    public SurfacePath(Polyhedron polyhedron){
	this.polyhedron = polyhedron;
    }

    // the path along existing edges, through each edge's start
    public SurfacePath(Vector edges){
	for(int i=0; i<edges.size(); i++){
	    Edge edge = (Edge)edges.elementAt(i);
	    add( edge.start, edge);
	}
    }

    public void add(Vertex vertex, Edge edge){
	vertices.addElement( vertex);
	elements.addElement( edge);
    }

    public void add(Vertex vertex, Polygon2 polygon){
	vertices.addElement( vertex);
	elements.addElement( polygon);
    }

    public int size(){
	return vertices.size();
    }

    public Vertex getVertex(int i){
	return (Vertex)vertices.elementAt(i);
    }

    public boolean onEdge(int i){
	return elements.elementAt(i) instanceof Edge;
    }

    public Edge getEdge(int i){
	return (Edge)elements.elementAt(i);
    }

    public Polygon2 getPolygon(int i){
	return (Polygon2)elements.elementAt(i);
    }

    // rotates the loop so that point 0 lies inside a polygon
    public void bring_PolygonVertex_first(){
	for(int i=0; i<size() && onEdge(0); i++){
	    vertices.addElement( vertices.elementAt(0));
	    vertices.removeElementAt(0);
	    elements.addElement( elements.elementAt(0));
	    elements.removeElementAt(0);
	}
    }

    /**
     * Puts the midpoint of each two consecutive on-edge points of the loop between them, inside
     * the polygon they share; the pair that closes the loop gets it at the front.
     */
    public void insertOnPolygon(){
	for(int i=size()-2; i>=0; i--){
	    insert_between( i, i+1);
	}
	insert_between( size()-1, 0);
    }

    void insert_between(int i, int j){
	if( !onEdge(i) || !onEdge(j)) return;
	vertices.insertElementAt( Vertex.mid_point( getVertex(i), getVertex(j)), j);
	elements.insertElementAt( getEdge(i).get_common_polygon( getEdge(j)), j);
    }
}
