/*
 * Tests merging a second model into the ellipse: the union must be closed, join along one closed
 * seam of sharp edges, and keep no vertex inside the other body. It also checks that a merge can
 * be followed by fillet or smooth, that a model far away is left unmerged, and that a second model
 * merges onto an already merged mesh. Helpers build the shifted child model, decide inside by ray
 * parity, and measure mean seam angle and sharp edge count.
 */
package teddy;

import static org.junit.Assert.*;

import java.util.Vector;
import org.junit.Test;

public class MergeTest {

    // a small model poking out through the top of the ellipse, moved along x by dx
    static Polyhedron child(double dx){
	Polyhedron c = Models.model( Models.stroke( 60, 60, false));
	for(int i=0; i<c.n_vertices; i++){
	    Vertex v = c.vertices[i];
	    v.x += dx;
	    // The child's y is scaled by 0.4 and raised by 0.45, so a child y of 0 lands at 0.45 and
	    // the whole child lies higher up.
	    v.y = v.y * 0.4 + 0.45;
	}
	// Normals are recomputed because the vertices have just moved.
	c.set_normals();
	return c;
    }

    static boolean inside(Polyhedron h, Vertex v){
	Line ray = new Line( v, new Vector3( 0.31, 1, 0.17));
	int count = 0;
	for(int i=0; i<h.n_polygons; i++){
	    Vertex p = ray.get_intersection( h.polygons[i]);
	    // Only crossings ahead of v count; an odd total means v is enclosed.
	    if( p != null && new Vector3( v, p).dot_product( ray.direction) > 0) count++;
	}
	return count % 2 == 1;
    }

    static boolean on(Polyhedron h, Vertex v){
	return EditTest.distance( h, v) < 1e-9;
    }

    // mean angle between the normals either side of the edges on seams
    static double seam_angle(Polyhedron h){
	double sum = 0;
	int n = 0;
	for(int i=0; i<h.n_edges; i++){
	    Edge e = h.edges[i];
	    if( e.seam == null) continue;
	    sum += e.left_polygon.normal.get_relative_angle( e.right_polygon.normal);
	    n++;
	}
	return sum / n;
    }

    static int sharp_edges(Polyhedron h){
	int n = 0;
	for(int i=0; i<h.n_edges; i++) if( h.edges[i].sharp) n++;
	return n;
    }

    @Test public void merge_joins_the_union_along_a_sharp_closed_seam(){
	Polyhedron main = Models.ellipse(), sub = child( 0);
	Path path_main = Merge.get_path( main.copy(), sub.copy());
	int traced = path_main.size();
	// getVertex wraps its index, so index traced + 1 of the closed path is element 1 again.
	assertSame( ((PathElement)path_main.elementAt(1)).vertex, path_main.getVertex( traced + 1));
	SubdivMesh m = new SubdivMesh( main.copy());
	// Copies keep main and sub unchanged for the inside tests below.
	SurfacePath path = m.merge( sub.copy(), false);
	Polyhedron h = Pop.h = m.skin_mesh;
	assertTrue( Models.closed( h));
	for(int i=0; i<h.n_vertices; i++){
	    Vertex v = h.vertices[i];
	    if( v.on_seam()) continue;
	    // A vertex taken from sub's surface must not lie inside main, and any other must not lie
	    // inside sub; seam vertices are skipped as they lie on both.
	    assertFalse( on( sub, v) ? inside( main, v) : inside( sub, v));
	}
	Vector seam = Pop.find_boundary_edges( path.seam);
	assertEquals( traced, seam.size());
	assertSame( ((Edge)seam.lastElement()).end, ((Edge)seam.firstElement()).start);
	// Every sharp edge in the mesh is a seam edge, and the seam has as many edges as the traced
	// path has elements.
	assertEquals( seam.size(), sharp_edges( h));
    }

    @Test public void fillet_rounds_and_smooth_smooths_beyond_the_merged_seam(){
	SubdivMesh m = new SubdivMesh( Models.ellipse());
	SurfacePath path = m.merge( child( 0), false);
	double angle = seam_angle( m.skin_mesh);
	// The copy is taken before fillet, so fillet and smooth both start from the same merged mesh.
	SubdivMesh smoothed = new SubdivMesh( m.skin_mesh.copy());
	m.fillet( path);
	assertTrue( Models.closed( m.skin_mesh));
	assertEquals( 0, sharp_edges( m.skin_mesh));
	// Fillet must at least halve the mean angle across seam edges.
	assertTrue( seam_angle( m.skin_mesh) < angle / 2);

	Polyhedron before = smoothed.skin_mesh.copy();
	smoothed.smooth( path);
	Polyhedron h = smoothed.skin_mesh;
	assertTrue( Models.closed( h));
	assertTrue( EditTest.roughness( h, -1) < EditTest.roughness( before, -1));
	for(int i=0; i<h.n_vertices; i++){
	    // Vertices are compared by index with a copy, which needs smooth to keep each vertex's
	    // index: those below y 0.3 must not move at all, those above 0.6 must drop.
	    if( h.vertices[i].y < 0.3) assertEquals( 0, Vector3.distance( h.vertices[i], before.vertices[i]), 0);
	    if( h.vertices[i].y > 0.6) assertTrue( h.vertices[i].y < before.vertices[i].y);
	}
    }

    @Test public void merge_with_smooth_fillets_the_seam(){
	SubdivMesh m = new SubdivMesh( Models.ellipse());
	// With smoothing requested, merge returns null yet still merges and fillets.
	assertNull( m.merge( child( 0), true));
	assertTrue( Models.closed( m.skin_mesh));
	assertEquals( 0, sharp_edges( m.skin_mesh));
	SubdivMesh sharp = new SubdivMesh( Models.ellipse());
	sharp.merge( child( 0), false);
	assertTrue( seam_angle( m.skin_mesh) < seam_angle( sharp.skin_mesh) / 2);
    }

    @Test public void a_model_that_does_not_meet_is_not_merged(){
	SubdivMesh m = new SubdivMesh( Models.ellipse());
	int n = m.skin_mesh.n_polygons;
	// A child moved 3 units along x does not meet the ellipse, so merge returns null and the
	// polygon count stays the same.
	assertNull( m.merge( child( 3), false));
	assertEquals( n, m.skin_mesh.n_polygons);
    }

    @Test public void a_second_model_merges_onto_a_merged_one(){
	SubdivMesh m = new SubdivMesh( Models.ellipse());
	m.merge( child( -0.3), false);
	double volume = Models.volume( m.skin_mesh);
	m.merge( child( 0.3), false);
	assertTrue( Models.closed( m.skin_mesh));
	// The second child merges onto the already merged mesh and adds volume.
	assertTrue( Models.volume( m.skin_mesh) > volume);
    }
}
