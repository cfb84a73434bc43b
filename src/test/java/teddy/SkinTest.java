/*
 * Tests the skin-mesh operations reached through SubdivMesh and Skin: links to a skeleton mesh,
 * remeshing, refining with splits, collapses and flips, Taubin smoothing, seam and sharp-edge
 * handling, and the quadratic least-squares fit. Most tests run on both the ellipse and the star,
 * keep a copy taken before any change, and call check to require a closed mesh with no degenerate
 * triangle and every vertex within a tolerance of that copy's surface. Further helpers measure
 * edge-length deviation from target, folding between neighbours, and mean distance to the
 * reference.
 */
package teddy;

import static org.junit.Assert.*;

import java.util.Random;
import java.util.Vector;
import org.junit.Test;

public class SkinTest {

    static Polyhedron[] models(){
	return new Polyhedron[]{ Models.ellipse(), Models.star()};
    }

    // closed, no zero-area triangle, and every vertex within d of ref's surface
    static void check(Polyhedron h, Polyhedron ref, double d){
	assertTrue( Models.closed( h));
	// A triangle whose area vector is no longer than 1e-6 counts as degenerate.
	for(int i=0; i<h.n_polygons; i++) assertTrue( area( h.polygons[i]).length() > 1e-6);
	for(int i=0; i<h.n_vertices; i++) assertTrue( distance( h.vertices[i], ref) < d);
    }

    static Vector3 area(Polygon2 p){
	return Remesh.area_vector( p.get_vertex(0), p.get_vertex(1), p.get_vertex(2));
    }

    static double distance(Vertex v, Polyhedron ref){
	double min = 1;
	// Because min starts at 1, any distance above 1 is reported as 1, which is enough for
	// tolerances below 1.
	for(int k=0; k<ref.n_polygons; k++) min = Math.min( min, ref.polygons[k].distance_as_a_segment( v));
	return min;
    }

    // neighbouring polygons face alike
    static void unfolded(Polyhedron h){
	for(int i=0; i<h.n_polygons; i++){
	    Polygon2 p = h.polygons[i];
	    // Each polygon's area vector is compared with the neighbour's across each of its three
	    // edges; a fold turns a neighbour over and makes the dot product negative.
	    for(int k=0; k<3; k++) assertTrue( area( p).dot_product( area( p.edges[k].get_another_polygon( p))) > 0);
	}
    }

    // mean |log(length / target)| over the edges
    static double deviation(Polyhedron h){
	double sum = 0;
	// The absolute log scores an edge twice the target and one half the target alike, both about
	// 0.69.
	for(int i=0; i<h.n_edges; i++) sum += Math.abs( Math.log( h.edges[i].length() / h.edges[i].get_target_edge_length()));
	return sum / h.n_edges;
    }

    // each vertex linked to a fresh skeleton vertex at its own place
    static Object linked(Polyhedron h, Object old){
	for(int i=0; i<h.n_vertices; i++){
	    Vertex v = h.vertices[i];
	    assertTrue( v.body_element instanceof Vertex && v.body_element != old);
	    assertEquals( 0, Vector3.distance( v, v.body_vertex), 1e-12);
	}
	// The first vertex's link is returned so that the next call can require a different object
	// after a rebuild; passing null skips that check.
	return h.vertices[0].body_element;
    }

    @Test public void wrap(){
	for(Polyhedron model : models()){
	    Polyhedron ref = model.copy();
	    SubdivMesh s = new SubdivMesh( model);
	    Object body = linked( model, null);
	    SubdivMesh c = s.copy();
	    linked( c.skin_mesh, body);
	    // Each skeleton rebuild must give every vertex a new link at its own position, so body is
	    // refreshed after each step.
	    s.update_skeleton_mesh( false);
	    body = linked( model, body);
	    s.update_skeleton_mesh( true);
	    body = linked( model, body);
	    s.set_skin_mesh_as_skeleton_mesh();
	    body = linked( model, body);
	    s._update_skeleton_mesh( model);
	    linked( model, null);
	    // the fitted surface carries drifting vertices
	    s.drift( 3);
	    check( model, ref, 0.02);
	}
    }

    // links reach vertices through linked neighbours; one with none is passed over
    @Test public void update_links_from_neighbours(){
	Polyhedron h = Models.ellipse();
	Polyhedron body = SubdivMesh.create_skeleton_mesh( h, false);
	Vertex kept = h.vertices[h.n_vertices-1];
	// Only the last vertex keeps its link; the update must give each of its neighbours a link
	// placed at its own position.
	for(int i=0; i<h.n_vertices-1; i++) h.vertices[i].body_element = null;
	Skin.update_bodyPolygon_and_bodyVertex( h, body);
	java.util.Enumeration e = kept.get_surrounding_vertices().elements();
	while( e.hasMoreElements()){
	    Vertex u = (Vertex)e.nextElement();
	    assertEquals( 0, Vector3.distance( u, u.body_vertex), 1e-9);
	}
    }

    @Test public void beautify(){
	for(Polyhedron model : models()){
	    Polyhedron ref = model.copy();
	    SubdivMesh s = new SubdivMesh( model);
	    double before = deviation( model);
	    s.remesh();
	    check( s.skin_mesh, ref, 0.03);
	    unfolded( s.skin_mesh);
	    // Remeshing must at least halve the edge-length deviation, and the later refine and Taubin
	    // passes must bring it below a third of the start.
	    assertTrue( deviation( s.skin_mesh) < before / 2);
	    s.drift( 5);
	    s.refine( false);
	    check( s.skin_mesh, ref, 0.05);
	    s.refine( true);
	    s.taubin();
	    check( s.skin_mesh, ref, 0.05);
	    unfolded( s.skin_mesh);
	    // flips bring valences near 6
	    double valence = 0;
	    for(int i=0; i<s.skin_mesh.n_vertices; i++) valence += Math.abs( s.skin_mesh.vertices[i].edges.size() - 6);
	    // The summed |valence - 6| must stay below 0.4 per vertex; for example 100 vertices allow
	    // a total of 40.
	    assertTrue( valence < 0.4 * s.skin_mesh.n_vertices);
	    assertTrue( deviation( s.skin_mesh) < before / 3);
	}
    }

    @Test public void split_only(){
	for(Polyhedron model : models()){
	    Polyhedron ref = model.copy();
	    new SubdivMesh( model);
	    Vector edges = new Vector();
	    for(int i=0; i<model.n_edges && edges.size()<10; i++){
		Edge e = model.edges[i];
		// At most ten edges are picked, each longer than 4/3 of its target length.
		if( e.length() > 4.0 / 3 * e.get_target_edge_length()) edges.addElement( e);
	    }
	    int n = model.n_vertices;
	    Skin.refine_mesh_connectivity_split_only( model, edges);
	    check( model, ref, 0.03);
	    // Each split adds at least one vertex, so the count must grow by at least the number of
	    // picked edges.
	    assertTrue( model.n_vertices >= n + edges.size());
	    // new vertices sit on the fitted surface, off the flat triangles
	    for(int i=n; i<model.n_vertices; i++) assertTrue( distance( model.vertices[i], ref) > 0.002);
	}
    }

    // mean distance from ref's surface
    static double roughness(Polyhedron h, Polyhedron ref){
	double sum = 0;
	for(int i=0; i<h.n_vertices; i++) sum += distance( h.vertices[i], ref);
	return sum / h.n_vertices;
    }

    @Test public void taubin_smooths(){
	Polyhedron model = Models.ellipse();
	Polyhedron ref = model.copy();
	SubdivMesh s = new SubdivMesh( model);
	// The fixed seed makes the noise repeatable: each vertex moves along its normal by 0.01 times
	// a Gaussian sample.
	Random random = new Random( 1);
	for(int i=0; i<model.n_vertices; i++){
	    Vertex v = model.vertices[i];
	    v.add_self( v.normal.multiple( 0.01 * random.nextGaussian()));
	}
	Vertex fixed = model.vertices[7];
	fixed.fixed = true;
	Vector3 at = new Vector3( fixed);
	double rough = roughness( model, ref), volume = Models.volume( model);
	s.taubin();
	assertTrue( roughness( model, ref) < rough * 0.8);
	assertEquals( 0, Vector3.distance( at, fixed), 0);
	Vector3 normal = fixed.normal;
	model.set_normals();
	// Recomputing normals must leave the fixed vertex's normal unchanged to 1e-12, so taubin
	// leaves that normal matching the smoothed positions.
	assertEquals( 0, Vector3.distance( normal, fixed.normal), 1e-12);
	// Volume may change by at most 0.5 percent.
	assertEquals( volume, Models.volume( model), volume * 0.005);
    }

    // a seam round the ellipse's waist, its edges split, then remeshed and faired
    @Test public void seam_kept(){
	Polyhedron model = Models.ellipse();
	Seam seam = new Seam();
	Vector ring = new Vector();
	for(int i=0; i<model.n_edges; i++){
	    Edge e = model.edges[i];
	    // Edges with both ends at y exactly 0 form the waist that becomes the seam.
	    if( e.start.y == 0 && e.end.y == 0){
		e.seam = seam;
		ring.addElement( e);
	    }
	}
	SubdivMesh s = new SubdivMesh( model);
	// The seam's edge length limit is set after the SubdivMesh is built and before the split.
	seam.maximum_edge_length = 0.02;
	Skin.refine_mesh_connectivity_split_only( model, ring);
	// With the 0.02 limit, splitting must at least triple the number of seam edges, and refining
	// must keep that count.
	assertTrue( ring( model) >= 3 * ring.size());
	s.refine( true);
	assertTrue( ring( model) >= 3 * ring.size());
    }

    // counts the seam edges, checking they stay short and on the waist, as one loop
    static int ring(Polyhedron h){
	int n = 0;
	for(int i=0; i<h.n_edges; i++){
	    Edge e = h.edges[i];
	    if( e.seam != null){
		n++;
		// Each seam edge must stay shorter than 0.027 and have both ends within 1e-3 of y = 0.
		assertTrue( e.length() < 0.027 && Math.abs( e.start.y) < 1e-3 && Math.abs( e.end.y) < 1e-3);
	    }
	}
	for(int i=0; i<h.n_vertices; i++){
	    Vertex v = h.vertices[i];
	    // A seam vertex with exactly two seam neighbours has no branch or dead end along the seam.
	    assertTrue( !v.on_seam() || v.get_sorrounding_vertices_on_seam().size() == 2);
	}
	return n;
    }

    @Test public void fixed_vertices_stay(){
	Polyhedron model = Models.star();
	Vector fixed = new Vector();
	for(int i=0; i<model.n_vertices; i++){
	    if( model.vertices[i].y > 0){
		model.vertices[i].fixed = true;
		fixed.addElement( model.vertices[i]);
	    }
	}
	new SubdivMesh( model);
	Skin.refine_mesh_connectivity( model);
	// Every vertex marked fixed must still be in the mesh after refining.
	for(int i=0; i<fixed.size(); i++) assertTrue( model._vertices.contains( fixed.elementAt(i)));
    }

    // a tiny octahedron collapses no further than a tetrahedron
    @Test public void collapse_keeps_manifold(){
	NewPolyhedron h = new NewPolyhedron();
	double[][] p = {{0.01, 0}, {0, 0.01}, {-0.01, 0}, {0, -0.01}};
	for(int k=0; k<4; k++){
	    double[] a = p[k], b = p[(k+1)%4];
	    // Each side of the square of half-width 0.01 gets one triangle to the apex at z = 0.01 and
	    // one to the apex at z = -0.01, reversed so both face out: eight triangles on six
	    // vertices.
	    h.add_temp_polygon( a[0], a[1], 0, b[0], b[1], 0, 0, 0, 0.01);
	    h.add_temp_polygon( b[0], b[1], 0, a[0], a[1], 0, 0, 0, -0.01);
	}
	h.generate_polygons();
	new SubdivMesh( h);
	for(int i=0; i<3; i++){
	    Skin.refine_mesh_connectivity( h);
	    assertTrue( Models.closed( h));
	}
	// Three refine passes must stop at four vertices, the smallest closed mesh, and stay closed
	// after each.
	assertEquals( 4, h.n_vertices);
    }

    // the edge that a collapse hands the seam to runs the seam's way, so its region stays on the right
    @Test public void collapse_keeps_the_seam_direction(){
	Polyhedron h = Models.ellipse();
	Polygon2 p = h.polygons[0];
	Vertex a = p.get_vertex(0), u = p.get_vertex(1), w = p.get_vertex(2);
	Edge au = a.get_shared_edge( u), uw = u.get_shared_edge( w), wa = w.get_shared_edge( a);
	if( au.start != a) Pop.flip( au);
	if( uw.start != u) Pop.flip( uw);
	// The flips orient the three edges of p head to tail, from a through u and w back to a.
	if( wa.start != w) Pop.flip( wa);
	au.seam = uw.seam = new Seam();
	Remesh.collapse( h, au, u);
	assertTrue( Models.closed( h));
	// After the collapse the edge left between a and w must still start at a.
	assertSame( a, a.get_shared_edge( w).start);
    }

    @Test public void no_flip_of_sharp_edges(){
	Polyhedron model = Models.ellipse();
	Vertex pole = model.vertices[0];
	// The pole is the vertex at y exactly 0.5, or vertices[0] when none matches.
	for(int i=0; i<model.n_vertices; i++) if( model.vertices[i].y == 0.5) pole = model.vertices[i];
	for(java.util.Enumeration e=pole.edges.elements(); e.hasMoreElements(); ) ((Edge)e.nextElement()).sharp = true;
	int valence = pole.edges.size();
	new SubdivMesh( model).refine( false);
	assertEquals( valence, pole.edges.size());
	// With all its edges sharp, refining must neither flip nor remove any of them, so the pole
	// keeps its valence and all its sharp edges.
	assertEquals( valence, pole.get_sharp_edges().length);
    }

    // a hexagon fan on z = f(x, y), symmetric so that the centre's normal is z; both solvers
    @Test public void fit_reproduces_quadratic(){
	// path 0 and 1 select the two solvers through the boolean passed to calculate_quadratic_patch.
	for(int path=0; path<2; path++){
	    NewPolyhedron h = new NewPolyhedron();
	    // The bottom vertex closes the fan into a solid of twelve triangles.
	    Vertex centre = h.get_vertex( 0, 0, 0), bottom = h.get_vertex( 0, 0, -1);
	    Vertex[] ring = new Vertex[6];
	    for(int k=0; k<6; k++){
		double x = Math.cos( k * Math.PI / 3), y = Math.sin( k * Math.PI / 3);
		ring[k] = h.get_vertex( x, y, f( x, y));
	    }
	    for(int k=0; k<6; k++){
		h.add_tmp_polygon( centre, ring[k], ring[(k+1)%6]);
		h.add_tmp_polygon( bottom, ring[(k+1)%6], ring[k]);
	    }
	    h.generate_polygons();
	    LeastSquareFit.calculate_quadratic_patch( h, path == 0);
	    Vertex v = LeastSquareFit.calculate_position( centre, new Vertex( 0.3, -0.2, 0.1), centre);
	    // The patch must reproduce f exactly: at (0.3, -0.2) it is 0.027 + 0.012 + 0.004 = 0.043.
	    assertEquals( 0, Vector3.distance( v, new Vector3( 0.3, -0.2, f( 0.3, -0.2))), 1e-9);
	    // continuous blend: a point on an edge gets the same from the edge and a polygon
	    Edge e = centre.get_shared_edge( ring[0]);
	    v = Vector3.interporate( centre, ring[0], 0.3);
	    Vertex on_edge = LeastSquareFit.calculate_position( v, v, e);
	    // A point 30 percent of the way from the centre to ring[0] must get the same position
	    // whether it is fitted through the edge or through the edge's left polygon.
	    assertEquals( 0, Vector3.distance( on_edge, LeastSquareFit.calculate_position( v, v, e.left_polygon)), 1e-12);
	}
    }

    static double f(double x, double y){
	// f has no constant or linear term, so its surface passes through the centre with a horizontal
	// tangent plane there.
	return 0.3 * x * x - 0.2 * x * y + 0.1 * y * y;
    }
}
