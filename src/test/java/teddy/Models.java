package teddy;

import java.awt.Point;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Test models built as the example builds them, and checks shared by the tests.
 */
class Models {

    // a closed stroke of screen points round (200, 200); star gives it five points
    static Vector stroke(double rx, double ry, boolean star){
	Vector stroke = new Vector();
	for(int i=0; i<100; i++){
	    double a = 2 * Math.PI * i / 100;
	    double r = star ? 0.75 + 0.25 * Math.cos( 5 * a) : 1;
	    stroke.addElement( new Point( (int)(200 + rx * r * Math.cos( a)), (int)(200 + ry * r * Math.sin( a))));
	}
	return stroke;
    }

    static Polyhedron model(Vector stroke){
	Vector resampled = StrokeAnalyzer.getResampled_Points( stroke, 20, true);
	LinkedList points = new LinkedList();
	for(int i=0; i<=resampled.size(); i++){
	    Vertex2D p = (Vertex2D)resampled.elementAt( Util.mod( i, resampled.size()));
	    points.append( new Vertex2D( p.x / 300, p.y / 300));
	}
	return new NewPolyhedron( points);
    }

    // the example's model
    static Polyhedron ellipse(){
	return model( stroke( 150, 100, false));
    }

    static Polyhedron star(){
	return model( stroke( 150, 150, true));
    }

    // every edge has a polygon on both sides, that polygon's edges are in the mesh, and V-E+F = 2
    static boolean closed(Polyhedron h){
	for(int i=0; i<h.n_edges; i++){
	    Edge e = h.edges[i];
	    if( e.left_polygon == null || e.right_polygon == null) return false;
	    if( !h._polygons.contains( e.left_polygon) || !h._polygons.contains( e.right_polygon)) return false;
	}
	return h.n_vertices - h.n_edges + h.n_polygons == 2;
    }

    static double volume(Polyhedron h){
	double sum = 0;
	for(int i=0; i<h.n_polygons; i++){
	    Polygon2 p = h.polygons[i];
	    sum += Vector3.dot_product( p.get_vertex(0), Vector3.cross_product( p.get_vertex(1), p.get_vertex(2)));
	}
	return sum / 6;
    }

    // the loop where the plane meets h, with the side normal points to on its right
    static SurfacePath plane_loop(Polyhedron h, Vector3 point, Vector3 normal){
	Hashtable values = new Hashtable();
	for(int i=0; i<h.n_vertices; i++){
	    values.put( h.vertices[i], Double.valueOf( -normal.dot_product( new Vector3( point, h.vertices[i]))));
	}
	SurfacePath path = Fillet.trace( values, 0);
	path.insertOnPolygon();
	return path;
    }

    // the part of that loop above height y, from a point inside a polygon to another
    static SurfacePath open_path(Polyhedron h, Vector3 point, Vector3 normal, double y){
	SurfacePath loop = plane_loop( h, point, normal);
	int i = 0;
	while( loop.getVertex( i).y > y || loop.onEdge( i)) i++;
	while( loop.getVertex( i).y <= y || loop.onEdge( i)) i = (i+1) % loop.size();
	SurfacePath path = new SurfacePath( h);
	for(; loop.getVertex( i).y > y || loop.onEdge( i); i = (i+1) % loop.size()){
	    path.vertices.addElement( loop.getVertex( i));
	    path.elements.addElement( loop.elements.elementAt( i));
	}
	while( path.onEdge( path.size()-1)){
	    path.vertices.removeElementAt( path.size()-1);
	    path.elements.removeElementAt( path.elements.size()-1);
	}
	return path;
    }
}
