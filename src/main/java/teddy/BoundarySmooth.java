package teddy;

import java.util.Enumeration;
import java.util.Vector;

public class BoundarySmooth {

    /**
     * One pass: each internal vertex moves to the mean of its neighbours; boundary vertices hold.
     */
    public static void smooth(Polyhedron h, Vector internal_vertices, Vector boundary_vertices){
	for(int i=0; i<internal_vertices.size(); i++){
	    Vertex v = (Vertex)internal_vertices.elementAt(i);
	    Vertex center = new Vertex();
	    LinkedList vs = v.get_surrounding_vertices();
	    Enumeration e = vs.elements();
	    while( e.hasMoreElements()) center.add_self( (Vertex)e.nextElement());
	    center.multiple_self( 1.0 / vs.size());
	    v.warp( center);
	}
    }
}
