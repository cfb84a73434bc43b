/*
 * Tests that extruding a loop on the ellipse along a screen stroke gives a closed mesh whose tip
 * sits where the stroke ends, and that a later fillet clears the sharp rim. A fixed camera turns
 * stroke pixels into rays, so the expected positions follow from pixel arithmetic, and highest
 * finds the vertex farthest along a direction.
 */
package teddy;

import static org.junit.Assert.*;

import java.awt.Point;
import java.util.Vector;
import org.junit.Test;

public class ExtrusionTest {

    // looks down -z; a screen pixel is 1/300 of a unit, screen y running down
    static final CameraInterface CAMERA = new CameraInterface(){
	    public Line get_line(Point p){
		return new Line( new Vertex( p.x / 300.0, (200 - p.y) / 300.0, 10), new Vector3( 0, 0, -1));
	    }
	};

    static Vector stroke(int x, int y, int dx, int dy, int bend){
	Vector stroke = new Vector();
	// Makes 31 points; the bend term grows with i squared and reaches exactly bend at i = 30,
	// since 30*30/900 = 1 (integer division, e.g. bend 40 at i = 15 gives 10).
	for(int i=0; i<=30; i++) stroke.addElement( new Point( x + dx*i + bend*i*i/900, y + dy*i));
	return stroke;
    }

    static Vertex highest(Polyhedron h, Vector3 direction){
	Vertex top = h.vertices[0];
	// Only a strictly greater projection replaces top, so ties keep the earlier vertex; the search
	// starts at vertices[0], so h needs at least one vertex.
	for(int i=0; i<h.n_vertices; i++) if( direction.dot_product( new Vector3( top, h.vertices[i])) > 0) top = h.vertices[i];
	return top;
    }

    @Test public void extrude_sweeps_the_loop_along_the_stroke(){
	SubdivMesh m = new SubdivMesh( Models.ellipse());
	Vector3 up = new Vector3( 0, 1, 0);
	SurfacePath loop = Models.plane_loop( m.skin_mesh, new Vector3( 0, 0.45, 0), up);
	// The last point is (200 + 40, 50 - 90) = (240, -40), which the camera maps to x = 240/300 and
	// y = (200 + 40)/300, the values asserted for the tip.
	SurfacePath path = m.extrude( loop, stroke( 200, 50, 0, -3, 40), CAMERA);
	Polyhedron h = Pop.h = m.skin_mesh;
	assertTrue( Models.closed( h));
	Vector rim = Pop.find_boundary_edges( path.seam);
	Vertex center = new Vertex();
	for(int i=0; i<rim.size(); i++){
	    assertTrue( ((Edge)rim.elementAt(i)).sharp);
	    center.add_self( ((Edge)rim.elementAt(i)).start);
	}
	center.multiple_self( 1.0 / rim.size());
	// the tip is the stroke's last point, in the plane through the base's centre facing the viewer
	Vertex tip = highest( h, up);
	assertEquals( 240 / 300.0, tip.x, 1e-9);
	assertEquals( 240 / 300.0, tip.y, 1e-9);
	assertEquals( center.z, tip.z, 1e-9);
	// its upper part has followed the bend to the right
	double x = 0;
	int n = 0;
	for(int i=0; i<h.n_vertices; i++){
	    if( h.vertices[i].y > 0.65){ x += h.vertices[i].x; n++; }
	}
	// Vertices above 0.65 lie well up the extrusion from the base loop at 0.45; their mean x must
	// exceed the base centre by 0.03, which the bend of 40 pixels produces.
	assertTrue( x / n > center.x + 0.03);

	m.fillet( path);
	assertTrue( Models.closed( m.skin_mesh));
	assertEquals( 0, MergeTest.sharp_edges( m.skin_mesh));
    }

    @Test public void a_stroke_to_the_side_extrudes_sideways(){
	SubdivMesh m = new SubdivMesh( Models.ellipse());
	Vector3 right = new Vector3( 1, 0, 0);
	SurfacePath loop = Models.plane_loop( m.skin_mesh, new Vector3( 1.1, 0, 0), right);
	m.extrude( loop, stroke( 330, 200, 3, 0, 0), CAMERA);
	assertTrue( Models.closed( m.skin_mesh));
	// The stroke ends at pixel x 330 + 30*3 = 420, so the farthest vertex along +x must sit at
	// 420/300 = 1.4.
	assertEquals( 420 / 300.0, highest( m.skin_mesh, right).x, 1e-9);
    }
}
