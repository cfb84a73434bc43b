package teddy;

import java.awt.Point;
import java.util.Vector;

/**
 * The README's example: a model from an ellipse-like stroke.
 */
public class Example {

    public static void main(String[] args){
	Vector stroke = new Vector();
	for(int i=0; i<72; i++){
	    double a = 2 * Math.PI * i / 72;
	    stroke.addElement( new Point( (int)(200 + 150 * Math.cos( a)), (int)(200 + 100 * Math.sin( a))));
	}
	Vector resampled = StrokeAnalyzer.getResampled_Points( stroke, 20, true);

	// screen pixels to model units, about one unit across, closed by repeating the first point;
	// this direction gives outward normals
	LinkedList points = new LinkedList();
	for(int i=0; i<=resampled.size(); i++){
	    Vertex2D p = (Vertex2D)resampled.elementAt( Util.mod( i, resampled.size()));
	    points.append( new Vertex2D( p.x / 300, p.y / 300));
	}
	Polyhedron model = new NewPolyhedron( points);
	print( "model", model);

	// drifted and remeshed toward edge lengths that follow the curvature
	SubdivMesh mesh = new SubdivMesh( model);
	mesh.refine( false);
	print( "refine", mesh.skin_mesh);

	// a Loop-subdivided copy; the mesh itself stays as it is
	print( "Loop", mesh.get_subdivided_polyhedron( "Loop"));
    }

    static void print(String step, Polyhedron h){
	System.out.println( step + ": " + h.n_vertices + " vertices, " + h.n_edges + " edges, "
			    + h.n_polygons + " polygons, V-E+F = " + (h.n_vertices - h.n_edges + h.n_polygons));
    }
}
