/*
 * Tests the editing operations on Models.ellipse: pop, the seeding of Smooth's fill, crease and
 * its fill, remeshing a path into the mesh, walking seam chains, covering a polygon crossed by an
 * open path, offset paths and flattening by soap. Results are measured with the roughness and
 * surface-distance helpers.
 */
package teddy;

import static org.junit.Assert.*;

import java.util.Vector;
import org.junit.Test;

public class EditTest {

    static final Vector3 X = new Vector3( 1, 0, 0);

    // mean height along the normal of the vertices beyond x over the mean of their neighbours
    static double roughness(Polyhedron h, double x){
	double sum = 0;
	int n = 0;
	for(int i=0; i<h.n_vertices; i++){
	    Vertex v = h.vertices[i];
	    if( v.x < x) continue;
	    Vertex center = new Vertex();
	    java.util.Enumeration e = v.get_surrounding_vertices().elements();
	    while( e.hasMoreElements()) center.add_self( (Vertex)e.nextElement());
	    // get_surrounding_vertices gives one neighbour per edge, so dividing by the edge count
	    // yields their mean.
	    center.multiple_self( 1.0 / v.edges.size());
	    sum += Math.abs( v.normal.dot_product( new Vector3( center, v)));
	    n++;
	}
	return sum / n;
    }

    static double distance(Polyhedron h, Vertex v){
	double min = Double.MAX_VALUE;
	for(int i=0; i<h.n_polygons; i++) min = Math.min( min, h.polygons[i].distance_as_a_segment( v));
	return min;
    }

    @Test public void pop_smooths_the_region_inside_the_loop(){
	SubdivMesh m = new SubdivMesh( Models.ellipse());
	Polyhedron h = m.skin_mesh;
	for(int i=0; i<h.n_vertices; i++){
	    // Vertices beyond x=0.9 are pushed 0.02 in or out along their normals by index parity,
	    // making a bumpy region for pop to smooth.
	    if( h.vertices[i].x > 0.9) h.vertices[i].add_self( h.vertices[i].normal.multiple( i % 2 == 0 ? 0.02 : -0.02));
	}
	h.set_normals();
	Polyhedron before = h.copy();
	m.pop( Models.plane_loop( h, new Vector3( 0.85, 0, 0), X));
	h = m.skin_mesh;
	assertTrue( Models.closed( h));
	// Roughness past x=0.84 must at least halve, while every old vertex below x=0.6 still lies on
	// the new surface and no seam remains.
	assertTrue( roughness( h, 0.84) < roughness( before, 0.84) / 2);
	for(int i=0; i<before.n_vertices; i++){
	    if( before.vertices[i].x < 0.6) assertEquals( 0, distance( h, before.vertices[i]), 1e-9);
	}
	for(int i=0; i<h.n_edges; i++) assertNull( h.edges[i].seam);
    }

    // the fill passes over a first boundary edge whose right polygon has only boundary corners
    @Test public void smooth_seeds_its_fill_inside_the_region(){
	Polyhedron h = Pop.h = Models.ellipse();
	Vector boundary_edges = (Vector)Pop.remesh( h, Models.plane_loop( h, new Vector3( 0.85, 0, 0), X))[0];
	Vector boundary_vertices = Pop.find_boundary_vertices( boundary_edges);
	// a boundary vertex with one inner edge on the right: flipping that edge makes such a polygon
	int i = 0;
	Edge e0, e1;
	// Finds consecutive boundary edges whose right polygons share their opposite corner w, so that
	// e0.end has only the edge to w on its right.
	while( ((e0 = (Edge)boundary_edges.elementAt( i)).right_polygon.get_opposite_vertex( e0)) !=
	       ((e1 = (Edge)boundary_edges.elementAt( i+1)).right_polygon.get_opposite_vertex( e1))) i++;
	// Flipping that edge leaves the polygon right of e0 with corners e0.start, e0.end and e1.end,
	// all of them on the boundary.
	Remesh.flip( h, e0.end.get_shared_edge( e0.right_polygon.get_opposite_vertex( e0)));
	assertTrue( boundary_vertices.contains( e0.right_polygon.get_opposite_vertex( e0)));
	java.util.Collections.rotate( boundary_edges, -i);
	Vector vs = Smooth.find_internal_vertices_for_smooth( boundary_edges, boundary_vertices);
	assertTrue( vs.size() > 0);
	// Every vertex found must lie inside the region, past the loop at x=0.85.
	for(int j=0; j<vs.size(); j++) assertTrue( ((Vertex)vs.elementAt( j)).x > 0.85);
    }

    @Test public void crease_sinks_a_sharp_chain(){
	Polyhedron original = Models.ellipse();
	SubdivMesh m = new SubdivMesh( Models.ellipse());
	m.crease( Models.open_path( m.skin_mesh, new Vector3( 0, 0, 0.6), new Vector3( 0, 0, 1), 0.3));
	Polyhedron h = Pop.h = m.skin_mesh;
	assertTrue( Models.closed( h));
	Vector sharp = new Vector();
	for(int i=0; i<h.n_edges; i++) if( h.edges[i].sharp) sharp.addElement( h.edges[i]);
	Vector chain = Pop.find_boundary_edges( ((Edge)sharp.elementAt(0)).seam);
	assertEquals( sharp.size(), chain.size());
	Vertex start = ((Edge)chain.firstElement()).start;
	Vertex end = ((Edge)chain.lastElement()).end;
	// The sharp edges form one chain with two distinct, fixed ends.
	assertTrue( start != end && start.fixed && end.fixed);
	// The ends sink 0.2 of CREASE_DEPTH below the original surface, while the middle, for x
	// between 0.5 and 0.8, sinks the full depth.
	assertEquals( 0.2 * Crease.CREASE_DEPTH, distance( original, start), 0.01);
	for(int i=1; i<chain.size(); i++){
	    Vertex v = ((Edge)chain.elementAt(i)).start;
	    if( v.x > 0.5 && v.x < 0.8) assertEquals( Crease.CREASE_DEPTH, distance( original, v), 0.015);
	}
    }

    // a one-edge spine: the walk turns at both its ends, and no triangle may fold back there
    @Test public void fill_stitches_a_spine_into_its_ring(){
	Polyhedron h = Pop.h = Models.ellipse();
	Edge spine_edge = h.edges[1];
	Vector spine = new Vector(), region = new Vector(), ring = new Vector();
	spine.addElement( spine_edge);
	// The region is every polygon round either end of the spine edge; the two polygons on the
	// spine itself appear twice, which the contains checks tolerate.
	for(java.util.Enumeration e = spine_edge.start.polygons().elements(); e.hasMoreElements();) region.addElement( e.nextElement());
	for(java.util.Enumeration e = spine_edge.end.polygons().elements(); e.hasMoreElements();) region.addElement( e.nextElement());
	for(int i=0; i<region.size(); i++){
	    Polygon2 polygon = (Polygon2)region.elementAt( i);
	    for(int k=0; k<3; k++){
		Edge edge = polygon.edges[k];
		if( region.contains( edge.get_another_polygon( polygon)) || ring.contains( edge)) continue;
		// Ring edges border the region from outside, and each is flipped where needed so that its
		// region polygon lies on its right.
		if( edge.left_polygon == polygon) Pop.flip( edge);
		ring.addElement( edge);
	    }
	}
	Crease.fill( spine, ring);
	assertTrue( Models.closed( h));
	for(int i=0; i<h.n_vertices; i++) assertFalse( Double.isNaN( h.vertices[i].normal.x));
    }

    @Test public void remesh_cuts_the_loop_in_with_the_patch_on_its_right(){
	Polyhedron h = Models.ellipse();
	SurfacePath path = Models.plane_loop( h, new Vector3( 0.5, 0, 0), X);
	Object[] result = Pop.remesh( h, path);
	Vector boundary_edges = (Vector)result[0];
	Vector patch = (Vector)result[1];
	assertTrue( Models.closed( h));
	assertEquals( path.size(), boundary_edges.size());
	for(int i=0; i<boundary_edges.size(); i++){
	    Edge edge = (Edge)boundary_edges.elementAt(i);
	    assertSame( path.getVertex(i), edge.start);
	    // Edge i runs from path vertex i to vertex i+1, with the last edge wrapping round to the
	    // first vertex.
	    assertSame( path.getVertex( (i+1) % path.size()), edge.end);
	}
	assertTrue( patch.size() > 0 && patch.size() < h.n_polygons);
	for(int i=0; i<patch.size(); i++){
	    Polygon2 polygon = (Polygon2)patch.elementAt(i);
	    // The patch is the side beyond the loop at x=0.5, and it holds the polygon right of the
	    // first boundary edge.
	    for(int k=0; k<3; k++) assertTrue( polygon.get_vertex( k).x > 0.49);
	}
	assertTrue( patch.contains( ((Edge)boundary_edges.elementAt(0)).right_polygon));
    }

    @Test public void boundary_edges_are_walked_in_order_on_a_loop_and_an_open_chain(){
	Polyhedron h = Models.ellipse();
	Vector boundary_edges = (Vector)Pop.remesh( h, Models.plane_loop( h, new Vector3( 0.5, 0, 0), X))[0];
	Seam loop = new Seam(), open = new Seam();
	for(int i=0; i<boundary_edges.size(); i++) ((Edge)boundary_edges.elementAt(i)).seam = i < 10 ? open : loop;
	Vector chain = Pop.find_boundary_edges( loop);
	assertEquals( boundary_edges.size() - 10, chain.size());
	// The loop's chain starts at edge 10, the first edge after the open seam.
	assertSame( ((Edge)boundary_edges.elementAt(10)).start, ((Edge)chain.firstElement()).start);
	// a chain given against its direction is walked from its other end
	Pop.flip( (Edge)boundary_edges.elementAt(4));
	chain = Pop.find_boundary_edges( open);
	assertEquals( 10, chain.size());
	// After edge 4 is reversed, the walk still returns all 10 edges, each ending where the next
	// one starts.
	for(int i=1; i<chain.size(); i++) assertSame( ((Edge)chain.elementAt(i-1)).end, ((Edge)chain.elementAt(i)).start);
	assertTrue( Models.closed( h));
    }

    @Test public void a_polygon_cut_by_two_path_edges_is_covered(){
	Polyhedron h = Pop.h = Models.ellipse();
	Polygon2 polygon = h.polygons[300];
	double area = area( polygon);
	Edge e0 = polygon.edges[0], e1 = polygon.edges[1];
	SurfacePath path = new SurfacePath( h);
	path.add( centroid( e0.get_another_polygon( polygon)), e0.get_another_polygon( polygon));
	path.add( e0.mid_vertex(), e0);
	path.add( centroid( polygon), polygon);
	path.add( e1.mid_vertex(), e1);
	// The path enters polygon 300 through edge 0 and leaves through edge 1, running from one
	// neighbour's centroid to the other's.
	path.add( centroid( e1.get_another_polygon( polygon)), e1.get_another_polygon( polygon));
	Crease.remesh_no_loop( path);
	assertTrue( Models.closed( h));
	double covered = 0;
	for(int i=0; i<h.n_polygons; i++){
	    Polygon2 p = h.polygons[i];
	    if( polygon.distance_as_a_segment( centroid( p)) < 1e-12) covered += area( p);
	}
	// The pieces whose centroids lie on the old triangle must sum to its area within 1e-12.
	assertEquals( area, covered, 1e-12);
    }

    static Vertex centroid(Polygon2 p){
	Vertex c = Vertex.mid_point( p.get_vertex(0), p.get_vertex(1));
	// Goes half way along v0–v1 to m, then a third of the way to v2: (2m+v2)/3 = (v0+v1+v2)/3.
	return Vector3.interporate( c, p.get_vertex(2), 1.0 / 3);
    }

    static double area(Polygon2 p){
	return Vector3.cross_product( new Vector3( p.get_vertex(0), p.get_vertex(1)), new Vector3( p.get_vertex(0), p.get_vertex(2))).length() / 2;
    }

    @Test public void offset_path_encloses_its_base_edges_on_its_right(){
	Polyhedron h = Pop.h = Models.ellipse();
	Vertex v = h.vertices[150];
	Vector base = new Vector();
	base.addElement( v.edges.head());
	SurfacePath path = Fillet.get_offset_path( base, 0.1);
	for(int i=0; i<path.size(); i++){
	    assertTrue( path.onEdge( i));
	    // Each offset point lies on an edge, 0.1 from the base edge within 0.05.
	    assertEquals( 0.1, ((Edge)base.firstElement()).distance_as_a_segment( path.getVertex( i)), 0.05);
	}
	path.insertOnPolygon();
	Vector patch = (Vector)Pop.remesh( h, path)[1];
	assertTrue( patch.contains( v.polygons().head()));
	// After remeshing, the right side holds v's first polygon and fewer than a quarter of all
	// polygons, so the offset loop encloses the base edge.
	assertTrue( patch.size() < h.n_polygons / 4);
    }

    @Test public void soap_flattens_a_patch_with_a_planar_boundary(){
	Polyhedron h = Models.ellipse();
	Object[] result = Pop.remesh( h, Models.plane_loop( h, new Vector3( 0.85, 0, 0), X));
	Vector boundary_edges = (Vector)result[0];
	for(int i=0; i<boundary_edges.size(); i++) ((Edge)boundary_edges.elementAt(i)).start.x = 0.85;
	Vector patch = (Vector)result[1];
	Pop.soap( boundary_edges, patch);
	for(int i=0; i<patch.size(); i++){
	    // Soap must bring every patch corner onto the plane x=0.85 within 1e-4.
	    for(int k=0; k<3; k++) assertEquals( 0.85, ((Polygon2)patch.elementAt(i)).get_vertex( k).x, 1e-4);
	}
    }
}
