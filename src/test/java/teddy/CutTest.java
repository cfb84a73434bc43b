/*
 * Cuts Models.ellipse through a plane loop facing -X and checks what remains: a closed mesh lying
 * beyond the plane with a flat cap and a sharp closed rim, and one still closed after fillet,
 * smooth or a second cut.
 */
package teddy;

import static org.junit.Assert.*;

import java.util.Vector;
import org.junit.Test;

public class CutTest {

    static final Vector3 LEFT = new Vector3( -1, 0, 0);

    // the plane keeps clear of the model's vertices, so the loop's crossings lie on it
    @Test public void cut_removes_the_part_beyond_the_loop_and_caps_it_flat(){
	SubdivMesh m = new SubdivMesh( Models.ellipse());
	SurfacePath path = m.cut( Models.plane_loop( m.skin_mesh, new Vector3( 0.462, 0, 0), LEFT), false);
	Polyhedron h = Pop.h = m.skin_mesh;
	assertTrue( Models.closed( h));
	int cap = 0;
	for(int i=0; i<h.n_polygons; i++){
	    Polygon2 polygon = h.polygons[i];
	    double x = 0;
	    for(int k=0; k<3; k++){
		// Every corner must lie past 0.452, which is within 0.01 of the plane at 0.462.
		assertTrue( polygon.get_vertex( k).x > 0.452);
		x = Math.max( x, polygon.get_vertex( k).x);
	    }
	    // the cap is flat and faces outward
	    if( x < 0.472){
		assertEquals( -1, polygon.normal.x, 0.01);
		cap++;
	    }
	}
	assertTrue( cap > 3);
	Vector rim = Pop.find_boundary_edges( path.seam);
	// The rim's last edge ends where its first edge starts, so the sharp rim is a closed loop.
	assertSame( ((Edge)rim.lastElement()).end, ((Edge)rim.firstElement()).start);
	for(int i=0; i<rim.size(); i++) assertTrue( ((Edge)rim.elementAt(i)).sharp);

	m.fillet( path);
	assertTrue( Models.closed( m.skin_mesh));
	m.smooth( path);
	assertTrue( Models.closed( m.skin_mesh));
    }

    @Test public void cut_with_smooth_rounds_the_rim(){
	SubdivMesh m = new SubdivMesh( Models.ellipse());
	// With smoothing, the cut returns null and leaves no sharp edge.
	assertNull( m.cut( Models.plane_loop( m.skin_mesh, new Vector3( 0.5, 0, 0), LEFT), true));
	assertTrue( Models.closed( m.skin_mesh));
	assertEquals( 0, MergeTest.sharp_edges( m.skin_mesh));
    }

    @Test public void a_cut_model_cuts_again(){
	SubdivMesh m = new SubdivMesh( Models.ellipse());
	m.cut( Models.plane_loop( m.skin_mesh, new Vector3( 0.5, 0, 0), LEFT), false);
	m.cut( Models.plane_loop( m.skin_mesh, new Vector3( 0.9, 0, 0), new Vector3( 1, 0, 0)), false);
	Polyhedron h = m.skin_mesh;
	assertTrue( Models.closed( h));
	// A cut facing -X at 0.5 and a cut facing +X at 0.9 leave only the slab between them.
	for(int i=0; i<h.n_vertices; i++) assertTrue( h.vertices[i].x > 0.49 && h.vertices[i].x < 0.91);
    }
}
