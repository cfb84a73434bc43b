/*
 * Unit tests of the core mesh code: stroke resampling and corner finding, meshes built from a
 * stroke and from listed faces, deep copy, the radial basis function and patches, PN subdivision,
 * line and sort helpers, edge crossings, winding, removal and deferred edits under lock, and
 * surface path loops. Models.ellipse is the usual input, and the counts asserted below imply it
 * has 282 vertices and 560 polygons.
 */
package teddy;

import static org.junit.Assert.*;

import java.awt.Point;
import java.util.Vector;
import org.junit.Test;

public class CoreTest {

    // a square of 100 points (side 200) and a circle of 100 points (radius 100)
    static Vector stroke(boolean square){
	// For the square, i/25 picks a side and i%25 steps 8 pixels along it, so the corners fall at
	// (100,100), (300,100), (300,300) and (100,300), and every gap, the closing one too, is 8.
	Vector s = new Vector();
	for(int i=0; i<100; i++){
	    double a = Math.PI * i / 50;
	    if( square) s.addElement( new Point( new int[]{ 100 + 8*(i%25), 300, 300 - 8*(i%25), 100}[i/25],
						   new int[]{ 100, 100 + 8*(i%25), 300, 300 - 8*(i%25)}[i/25]));
	    else s.addElement( new Point( (int)(200 + 100 * Math.cos( a)), (int)(200 + 100 * Math.sin( a))));
	}
	return s;
    }

    static void assertSpacing(Vector r, boolean loop, double unit){
	for(int i=0; i<(loop ? r.size() : r.size()-1); i++){
	    double d = Vertex2D.distance( (Vertex2D)r.elementAt(i), (Vertex2D)r.elementAt( (i+1) % r.size()));
	    // Each gap must lie within a quarter of unit, for example 15 to 25 when unit is 20.
	    assertEquals( unit, d, unit / 4);
	}
    }

    @Test public void strokeAnalyzer(){
	for(int k=0; k<2; k++){
	    Vector s = stroke( k == 0);
	    Vector loop = StrokeAnalyzer.getResampled_Points( s, 20, true);
	    Vector open = StrokeAnalyzer.getResampled_Points( s, 20, false);
	    assertSpacing( loop, true, 20);
	    assertSpacing( open, false, 20);
	    assertEquals( open.size(), loop.size() + 1);
	    StrokeAnalyzer.setParameters( 20);
	    // The square's four right-angle corners are found, and the circle yields none.
	    assertEquals( k == 0 ? 4 : 0, StrokeAnalyzer.getSharpCorners( StrokeAnalyzer.points_to_vertex2Ds( s)).size());
	}
	// a tap: one point
	Vector tap = new Vector();
	tap.addElement( new Point( 50, 60));
	Vector r = StrokeAnalyzer.getResampled_Points( tap, 20, true);
	assertTrue( ((Vertex2D)r.firstElement()).same_position( new Vertex2D( 50, 60)));
	// 100 gaps of 8 make 800 when closed; the open length drops the closing gap from (100,108) to
	// (100,100), leaving 792.
	assertEquals( 800, StrokeAnalyzer.getLength_Points( stroke( true), true), 1e-9);
	assertEquals( 792, StrokeAnalyzer.getLength_Points( stroke( true), false), 1e-9);
    }

    @Test public void newPolyhedronFromStroke(){
	Polyhedron h = Models.ellipse();
	assertTrue( Models.closed( h));
	assertTrue( Models.volume( h) > 0);
	for(int i=0; i<h.n_vertices; i++) assertTrue( Math.abs( h.vertices[i].y) <= 0.5);
    }

    @Test public void newPolyhedronFromPolygons(){
	NewPolyhedron t = new NewPolyhedron();
	// The fourth face reuses looked-up vertices, and a total of four vertices shows that equal
	// coordinates share one vertex. The volume 1/6 is that of the unit cube's corner.
	t.add_temp_polygon( 0,0,0, 0,1,0, 1,0,0);
	t.add_temp_polygon( 0,0,0, 1,0,0, 0,0,1);
	t.add_temp_polygon( 1,0,0, 0,1,0, 0,0,1);
	t.add_tmp_polygon( t.get_vertex( 0,0,0), t.get_vertex( 0,0,1), t.get_vertex( 0,1,0));
	t.generate_polygons();
	assertEquals( 4, t.n_vertices);
	assertTrue( Models.closed( t));
	assertEquals( 1.0 / 6, Models.volume( t), 1e-12);
	NewPolyhedron c = new NewPolyhedron();
	// Corner numbers encode x in bit 0, y in bit 1 and z in bit 2; each quad runs
	// counter-clockwise seen from outside, so 0,2,3,1 is the z=0 face with normal (0,0,-1).
	int[][] q = {{0,2,3,1},{4,5,7,6},{0,1,5,4},{2,6,7,3},{0,4,6,2},{1,3,7,5}};
	for(int[] f : q){
	    int a = f[0], b = f[1], d = f[2], e = f[3];
	    c.add_temp_polygon( a&1,a>>1&1,a>>2, b&1,b>>1&1,b>>2, d&1,d>>1&1,d>>2, e&1,e>>1&1,e>>2);
	}
	c.generate_polygons();
	assertEquals( 12, c.n_polygons);
	assertTrue( Models.closed( c));
	assertEquals( 1, Models.volume( c), 1e-12);
    }

    @Test public void copyIsDeepAndIndexAligned(){
	Polyhedron h = Models.ellipse();
	h.edges[5].seam = new Seam();
	h.edges[5].sharp = true;
	h.vertices[3].fixed = true;
	h.polygons[7].patch = new Patch();
	Polyhedron c = h.copy();
	assertTrue( Models.closed( c));
	for(int i=0; i<h.n_vertices; i++){
	    assertEquals( 0, Vector3.distance( h.vertices[i], c.vertices[i]), 0);
	    assertEquals( h.vertices[i].fixed, c.vertices[i].fixed);
	}
	for(int i=0; i<h.n_edges; i++){
	    // Seam and patch objects are shared, but the vertices are new and index-aligned, so each
	    // copied edge and polygon points into the copy.
	    assertSame( h.edges[i].seam, c.edges[i].seam);
	    assertEquals( h.edges[i].sharp, c.edges[i].sharp);
	    assertSame( c.vertices[h.edges[i].start.index], c.edges[i].start);
	}
	for(int i=0; i<h.n_polygons; i++){
	    assertSame( h.polygons[i].patch, c.polygons[i].patch);
	    assertSame( c.vertices[h.polygons[i].get_vertex(1).index], c.polygons[i].get_vertex(1));
	}
	c.vertices[0].x += 1;
	assertTrue( h.vertices[0].x != c.vertices[0].x);
    }

    @Test public void implicitFunction(){
	// knots on a sphere and just outside it
	Vector zero = new Vector(), plus = new Vector();
	for(int i=0; i<12; i++){
	    // Twelve knots: a steps 30 degrees round the y axis and b is -0.6, 0 or 0.6 radians of
	    // latitude, so all lie on the unit sphere; each plus knot is 1.1 times its zero knot.
	    double a = Math.PI * i / 6, b = (i%3 - 1) * 0.6;
	    Vertex v = new Vertex( Math.cos( a) * Math.cos( b), Math.sin( b), Math.sin( a) * Math.cos( b));
	    zero.addElement( v);
	    plus.addElement( v.translate( v.multiple( 0.1)));
	}
	ImplicitFunction f = new ImplicitFunction( zero, plus);
	for(int i=0; i<12; i++){
	    assertEquals( 0, f.get_value( (Vertex)zero.elementAt(i)), 1e-9);
	    assertEquals( 1, f.get_value( (Vertex)plus.elementAt(i)), 1e-9);
	}
	Vertex v = new Vertex( 0.3, 0.2, 0.5);
	Vector3 d = new Vector3( 0.2, -0.5, 0.7).get_normalized();
	double h = 1e-6;
	// A central difference of step 1e-6 along the unit direction d, checked against the analytic
	// slope.
	double slope = (f.get_value( v.translate( d.multiple( h))) - f.get_value( v.translate( d.multiple( -h)))) / (2*h);
	assertEquals( slope, f.get_slope( v, d), 1e-5);
	assertEquals( f.get_value( v), f.copy().get_value( v), 0);
	// knots in one plane make the system singular; the fit still meets them
	zero = new Vector();
	zero.addElement( new Vertex( 0, 0, 0));
	zero.addElement( new Vertex( 1, 0, 0));
	zero.addElement( new Vertex( 0, 1, 0));
	plus = new Vector();
	plus.addElement( new Vertex( 0.3, 0.3, 0));
	f = new ImplicitFunction( zero, plus);
	assertEquals( 0, f.get_value( (Vertex)zero.elementAt(1)), 1e-9);
	assertEquals( 1, f.get_value( (Vertex)plus.elementAt(0)), 1e-9);
    }

    @Test public void implicitPatchPullsVertexBack(){
	Polyhedron h = Models.ellipse();
	h.set_normals();
	ImplicitPatch.set( h);
	Vertex v = h.vertices[50];
	// Vertex 50 is pushed 0.02 along its normal; projecting it onto its polygon's patch must bring
	// it back within 0.005.
	Vertex moved = v.translate( v.normal.multiple( 0.02));
	Vertex back = ImplicitPatch.calculate_position( moved, moved, (Polygon2)v.polygons().head());
	assertTrue( Vector3.distance( back, v) < 0.005);
    }

    @Test public void pnSubdivide(){
	Polyhedron h = Models.ellipse();
	Polyhedron old = h.copy();
	PNsubdivision.subdivide( h);
	assertEquals( 4 * old.n_polygons, h.n_polygons);
	assertTrue( Models.closed( h));
	// edge points on the cubic patches bulge out
	assertTrue( Models.volume( h) > Models.volume( old) + 0.005);
	for(int i=0; i<old.n_vertices; i++) assertEquals( 0, Vector3.distance( old.vertices[i], h.vertices[i]), 0);
    }

    @Test public void pnCalculatePosition(){
	Polyhedron h = Models.ellipse();
	Polygon2 p = h.polygons[100];
	// Going from v2 two thirds of the way toward the v0–v1 midpoint gives (v0+v1+v2)/3, the
	// polygon's centroid.
	Vertex c = Vector3.interporate( p.get_vertex(2), Vertex.mid_point( p.get_vertex(0), p.get_vertex(1)), 2.0 / 3);
	// the convex model bulges out of its flat faces; corners stay
	assertTrue( Vector3.dot_product( new Vector3( c, PNsubdivision.calculate_position( c, p)), p.normal) > 0.003);
	assertEquals( 0, Vector3.distance( p.get_vertex(1), PNsubdivision.calculate_position( p.get_vertex(1), p)), 1e-12);
	Edge e = p.edges[0];
	Vector3 n = e.start.normal.add( e.end.normal);
	assertTrue( Vector3.dot_product( new Vector3( e.mid_vertex(), PNsubdivision.calculate_position( e.mid_vertex(), e)), n) > 0);
	assertEquals( 0, Vector3.distance( e.end, PNsubdivision.calculate_position( e.end, e)), 1e-12);
	// Given a vertex as the element, the same object comes back.
	assertSame( e.start, PNsubdivision.calculate_position( e.start, e.start));
    }

    // hits at the top and bottom of the model
    static int hits(Polyhedron h, Line line){
	int n = 0;
	for(int i=0; i<h.n_polygons; i++){
	    Vertex p = line.get_intersection( h.polygons[i]);
	    // Misses are skipped as null results, and the 0.01 band keeps only hits on the flat sides
	    // at y=±0.5.
	    if( p != null && Math.abs( Math.abs( p.y) - 0.5) < 0.01) n++;
	}
	return n;
    }

    @Test public void geometryHelpers(){
	Polyhedron h = Models.ellipse();
	// From y=2 the direction (0,-3,0) reaches y=-1, past both sides at y=±0.5, giving two hits; at
	// x=3 the line passes outside the model.
	assertEquals( 2, hits( h, new Line( new Vertex( 0.667, 2, 0.667), new Vector3( 0, -3, 0))));
	assertEquals( 0, hits( h, new Line( new Vertex( 3, 2, 0.667), new Vector3( 0, -1, 0))));
	Line line = new Line( new Vertex( 1, 1, 1), new Vector3( 0, 0, 3));
	// The foot of (4,5,9) is (1,1,9), beyond start plus direction at z=4, so it lies on the
	// unbounded line; the distance is √(3²+4²)=5.
	assertEquals( 0, Vector3.distance( new Vertex( 1, 1, 9), line.get_foot( new Vertex( 4, 5, 9))), 1e-12);
	assertEquals( 5, line.distance( new Vertex( 4, 5, 9)), 1e-12);
	Line2D a = new Line2D( new Vertex2D( 0, 0), new Vector2( 2, 2));
	// Line a reaches (2,2) at parameter 1 and the other line reaches it at parameter 2; the
	// parallel directions (2,2) and (3,3) give null.
	assertTrue( Line2D.cross_point( a, new Line2D( new Vertex2D( 0, 4), new Vector2( 1, -1))).same_position( new Vertex2D( 2, 2)));
	assertNull( Line2D.cross_point( a, new Line2D( new Vertex2D( 1, 0), new Vector2( 3, 3))));
	Vector objects = new Vector(), values = new Vector();
	for(double x : new double[]{ 3, 1, 2, 5, 0.5, 4}){
	    objects.addElement( "" + x);
	    values.addElement( x);
	}
	// The objects come back ordered by their values, ascending, as the printed list shows.
	assertEquals( "[0.5, 1.0, 2.0, 3.0, 4.0, 5.0]", Sort.sort( objects, values).toString());
    }

    static Polyhedron moved(double x, double y, double z){
	Polyhedron h = Models.ellipse();
	for(int i=0; i<h.n_vertices; i++) h.vertices[i].translate_self( new Vector3( x, y, z));
	h.set_normals();
	return h;
    }

    @Test public void countIntersectingEdgePolygon(){
	Polyhedron main = Models.ellipse();
	// 72 main edges have their ends on either side of the moved copy
	assertTrue( Merge.count_intersecting_edge_polygon( main, moved( 0.3, 0.2, 0.1)) >= 72);
	assertEquals( 0, Merge.count_intersecting_edge_polygon( main, moved( 3, 0.1, 0.2)));
    }

    // a polygon is left of its edges running from corner k to k+1; swapping two edges reverses it
    @Test public void windingAndSides(){
	Polyhedron h = Models.star();
	for(int i=0; i<h.n_polygons; i++){
	    Polygon2 p = h.polygons[i];
	    for(int k=0; k<3; k++){
		Edge e = p.edges[k];
		// Edge k joins corners k and k+1; the polygon is its left polygon when the edge starts at
		// corner k and its right polygon otherwise.
		assertSame( p, e.start == p.get_vertex(k) ? e.left_polygon : e.right_polygon);
	    }
	}
	Polygon2 p = h.polygons[0];
	Vertex v0 = p.get_vertex(0), v2 = p.get_vertex(2);
	Edge e0 = p.edges[0];
	p.edges[0] = p.edges[1];
	p.edges[1] = e0;
	// get_vertex is read from the edge order, so swapping edges 0 and 1 swaps corners 0 and 2.
	assertSame( v2, p.get_vertex(0));
	assertSame( v0, p.get_vertex(2));
    }

    @Test public void removeDropsOrphans(){
	Polyhedron h = Models.ellipse();
	Polygon2 p = h.polygons[10];
	h.remove( p);
	// The removed polygon's edge stays because its other side still has a polygon, and the freed
	// side is set to null.
	assertEquals( 559, h.n_polygons);
	assertTrue( h.contains( p.edges[0]));
	assertNull( p.edges[0].start == p.get_vertex(0) ? p.edges[0].left_polygon : p.edges[0].right_polygon);
	// the whole fan round a vertex: its spokes and the vertex go
	Vertex v = h.vertices[40];
	Edge spoke = (Edge)v.edges.head();
	Vertex u = spoke.get_the_other_vertex( v);
	java.util.Enumeration e = v.polygons().elements();
	while( e.hasMoreElements()) h.remove( (Polygon2)e.nextElement());
	assertFalse( h.contains( spoke));
	assertFalse( u.edges.contains( spoke));
	assertFalse( h._vertices.contains( v));
	// V−E+F was 2 when the mesh was closed and 1 after the first removal; dropping one vertex, its
	// k spokes and its k polygons takes it to 0, which means two separate holes.
	assertEquals( 0, h.n_vertices - h.n_edges + h.n_polygons);
	for(int i=0; i<h.n_polygons; i++) assertEquals( i, h.polygons[i].index);
    }

    @Test public void appendAndLock(){
	Polyhedron h = Models.ellipse();
	Vertex v = new Vertex();
	v.index = -9;
	h.append( v);
	assertSame( v, h.vertices[v.index]);
	Edge e = new Edge( v, h.vertices[0]);
	e.index = -1;
	assertFalse( h.contains( e));
	h.append( e);
	assertTrue( h.contains( e));
	h.lock();
	h.remove( h.polygons[0]);
	h.append( new Vertex());
	// While locked, the removal and the append are held back, so the counts stay at 560 and 283
	// (282 plus v); unlock applies both, giving 559 and 284.
	assertEquals( 560, h.n_polygons);
	assertEquals( 283, h.n_vertices);
	h.unlock();
	assertEquals( 559, h.n_polygons);
	assertEquals( 284, h.n_vertices);
	for(int i=0; i<h.n_polygons; i++) assertEquals( i, h.polygons[i].index);
    }

    // a loop through the midpoints of a vertex's spokes
    @Test public void surfacePathLoop(){
	Polyhedron h = Models.ellipse();
	Vertex v = h.vertices[40];
	Polygon2 p = (Polygon2)v.polygons().head();
	Edge e = p.get_remaining_edge( p.get_opposite_edge( v), null);
	SurfacePath path = new SurfacePath( h);
	for(int i=0; i<v.edges.size(); i++){
	    path.add( e.mid_vertex(), e);
	    p = e.get_another_polygon( p);
	    // Crosses e into the next polygon and takes its other spoke, so the walk circles v once,
	    // with one midpoint per spoke.
	    e = p.get_remaining_edge( e, p.get_opposite_edge( v));
	}
	path.insertOnPolygon();
	int n = path.size();
	// insertOnPolygon adds a polygon point between each pair of edge points, doubling the size,
	// and the even indices hold the polygon points.
	assertEquals( 2 * v.edges.size(), n);
	for(int i=0; i<n; i+=2){
	    Polygon2 q = path.getPolygon(i);
	    assertSame( q, q.find_closest_point( path.getVertex(i))[1]);
	    for(Edge x : new Edge[]{ path.getEdge( Util.mod( i-1, n)), path.getEdge( i+1)}) assertTrue( x.left_polygon == q || x.right_polygon == q);
	}
	SurfacePath rotated = new SurfacePath( h);
	for(int i=1; i<=n; i++){
	    if( path.onEdge( i%n)) rotated.add( path.getVertex( i%n), path.getEdge( i%n));
	    else rotated.add( path.getVertex( i%n), path.getPolygon( i%n));
	}
	rotated.bring_PolygonVertex_first();
	// bring_PolygonVertex_first rotates by one step: path index 2 comes first and path index 1
	// ends up last.
	assertSame( path.getVertex(2), rotated.getVertex(0));
	assertSame( path.getVertex(1), rotated.getVertex( n-1));
    }
}
