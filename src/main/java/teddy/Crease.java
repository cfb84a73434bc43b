/*
 * Cuts a crease into the polyhedron held in the static field h inherited from Pop, along a surface
 * path. crease drives the steps: remesh_no_loop inserts the path as sharp seam edges, surrounding
 * inserts a ring offset by CREASE_RADIUS, the mesh is relaxed by Skin passes, fill deletes the
 * triangles inside the ring and re-stitches spine and ring with spoke edges, and sink_spine pushes
 * the spine inward and replaces each spoke triangle with a stepped strip. Every method edits h, so
 * crease must assign it first, and fill's spokes must be passed to sink_spine.
 */
package teddy;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Crease extends Pop{

    /**
     * Offset distance of the ring around the spine, and also the arc length over which the sink
     * depth tapers at each spine end.
     */
    final public static double CREASE_RADIUS = 0.1;
    /**
     * Full inward displacement along the vertex normal for spine vertices more than CREASE_RADIUS
     * from both ends.
     */
    final public static double CREASE_DEPTH = 0.08;

    /**
     * Set by surrounding to the ring's offset path; inside crease the parameter of the same name
     * hides it.
     */
    public static SurfacePath surfacePath;

    /**
     * Flood fill over adjacent polygons starting at polygon; edges in surrounding act as walls, so
     * the result is every polygon reachable without crossing one.
     */
    public static Vector propagate_polygons( Polygon2 polygon, Vector surrounding){
	Vector result = new Vector();
	propagate_polygons( polygon, null, surrounding, result);
	return result;
    }

    public static void propagate_polygons( Polygon2 polygon, Edge base_edge, 
					 Vector surrounding, Vector result){

	// Each polygon is collected once; this check also stops the recursion from cycling around the
	// mesh.
	if( result.contains( polygon)) return;
	result.addElement( polygon);
	
	// Polygons are taken to be triangles with exactly three edges.
	for(int i=0; i<3; i++){
	    Edge edge = polygon.edges[i];
	    if( edge == base_edge) continue;
	    if( surrounding.contains( edge)) continue;

	    Polygon2 next_polygon = edge.get_another_polygon( polygon);
	    propagate_polygons( next_polygon, edge, surrounding, result);
	}
    }

    public static void sink_spine( Vector spine, Vector surrounding, Vector spokes){
	Vector3 normal = new Vector3();
	for(int i=0; i<spine.size(); i++){
	    Edge edge = (Edge)spine.elementAt(i);
	    normal.add_self( edge.start.normal);
	    normal.add_self( edge.end.normal);
	}
	normal.normalize_self();
	double depth = CREASE_DEPTH;

	// Prefix sums of edge lengths: with n spine edges chained end to start there are n+1 vertices,
	// and spine_length[i] is the arc length from the spine start to spine_vertex[i].
	double[] spine_length = new double[spine.size() + 1];
	Vertex[] spine_vertex = new Vertex[spine.size() + 1];

	double total_length = 0;
	spine_length[0] = 0;
	spine_vertex[0] = ((Edge)spine.elementAt(0)).start;
	for(int i=0; i<spine.size(); i++){
	    Edge edge = (Edge)spine.elementAt(i);
	    total_length += edge.length();
	    spine_length[i+1] = total_length;
	    spine_vertex[i+1] = edge.end;
	}

	// the depth tapers off near both ends of the spine
	Hashtable spine_depth = new Hashtable();
	for(int i=0; i<spine.size() + 1; i++){
	    // d is the arc distance to the nearer spine end; e.g. d = 0.05 gives t = 0.5, ratio 0.6
	    // and depth 0.048, an end vertex (d = 0) gets 0.016, and d >= 0.1 keeps 0.08.
	    double d = Math.min( spine_length[i], total_length - spine_length[i]);
	    double ratio = 1.0;
	    if( d < CREASE_RADIUS){
		double t = d / CREASE_RADIUS;
		ratio = 0.2 + 0.8 * t;
	    }
	    spine_depth.put( spine_vertex[i], new Double( depth * ratio));
	}

	// Each spoke is split into steps vertices: its spine end, two new interior points, and its
	// ring end.
	int steps = 4;
	Vertex[][] spoke_vertex = new Vertex[spokes.size()][steps];
	for(int i=0; i<spokes.size(); i++){
	    Edge spoke = (Edge)spokes.elementAt(i);

	    spoke_vertex[i][0] = spoke.start;
	    spoke_vertex[i][steps-1] = spoke.end;

	    if( spine_depth.get( spoke.start) == null){
		System.out.println( "" + spoke.start.index);
	    }
	    double d = ((Double)spine_depth.get( spoke.start)).doubleValue();

	    normal = spoke.start.normal;

	    // With steps = 4, t is 1/3 and 2/3, giving r = 1 - sin(pi/6) = 0.5 and 1 - sin(pi/3) ≈
	    // 0.134, so the wall eases from depth d at the spine to zero at the ring.
	    for(int j=1; j<steps-1; j++){
		// The interior points are interpolated before the spine vertices move below; sinking the
		// spine first would shift them by the spine offset as well as by -d*r.
		Vertex v = Vector3.interporate( spoke.start, spoke.end, 1.0 * j / (steps - 1));
		double t = 1.0 * j/(steps-1);
		double r = 1 - Math.sin( 0.5*Math.PI * t);
		v.translate_self( Vector3.multiply( normal, -d*r));
		spoke_vertex[i][j] = v;
		Pop.h.append( v);
	    }
	}

	for(int i=0; i<spine.size() + 1; i++){
	    Vertex v = spine_vertex[i];
	    double d = ((Double)spine_depth.get( v)).doubleValue();
	    normal = v.normal;
	    v.translate_self( Vector3.multiply( normal, -d));
	}

	// Walks consecutive spoke pairs cyclically, starting with the last and first. Two spokes that
	// share their spine vertex get a fan triangle at that vertex plus two triangles per further
	// segment; otherwise two triangles per segment up to the last, which closes with one triangle
	// at prev's ring end, assuming the pair meets there.
	Vertex[] prev_spoke_vertices = spoke_vertex[spokes.size()-1];
	for(int i=0; i<spokes.size(); i++){
	    Vertex[] spoke_vertices = spoke_vertex[i];
	    if( prev_spoke_vertices[0] == spoke_vertices[0]){
		add_polygon( spoke_vertices[1], prev_spoke_vertices[1], prev_spoke_vertices[0]);
		for(int j=1; j<steps-1; j++){
		    add_polygon( spoke_vertices[j],
				 prev_spoke_vertices[j+1],
				 prev_spoke_vertices[j]);
		    add_polygon( spoke_vertices[j+1],
				 prev_spoke_vertices[j+1],
				 spoke_vertices[j]);
		}
	    }
	    else{
		for(int j=0; j<steps-2; j++){
		    add_polygon( spoke_vertices[j],
				 prev_spoke_vertices[j+1],
				 prev_spoke_vertices[j]);
		    add_polygon( spoke_vertices[j+1],
				 prev_spoke_vertices[j+1],
				 spoke_vertices[j]);
		}
		add_polygon( prev_spoke_vertices[steps-2],
			     spoke_vertices[steps-2],
			     prev_spoke_vertices[steps-1]);
	    }
	    prev_spoke_vertices = spoke_vertices;
	}

	// Each old triangle found by get_common_polygon between a consecutive spoke pair, one of those
	// fill stitched, is removed now that the stepped strip covers it.
	Edge prev_spoke = (Edge)spokes.elementAt( spokes.size()-1);
	for(int i=0; i<spokes.size(); i++){
	    Edge spoke = (Edge)spokes.elementAt( i);
	    Polygon2 polygon = prev_spoke.get_common_polygon( spoke);
	    h.remove( polygon);
	    prev_spoke = spoke;
	}
	h.set_parameters();
    }

    /**
     * Returns the edge whose start vertex is nearest v, scanning in list order; -1 marks "nothing
     * seen yet" since distances are never negative, and an empty list yields null.
     */
    public static Edge find_closest_vertex( Vertex v, Vector edges){

	double min = -1;
	Edge closest = null;
	for(int i=0; i<edges.size(); i++){
	    Edge edge = (Edge)edges.elementAt(i);
	    double d = Vector3.distance( edge.start, v);
	    if( min == -1 || d < min){
		min = d;
		closest = edge;
	    }
	}
	return closest;
    }
    /**
     * Inserts a ring at CREASE_RADIUS around base_edges into h, tags the ring edges with
     * surrounding_seam and the base edges with base_seam, marks both sharp, flags the base's two
     * end vertices fixed, and returns the ring edges.
     */
    public static Vector surrounding( Vector base_edges, Seam surrounding_seam, Seam base_seam){
	
	surfacePath = Fillet.get_offset_path( base_edges, CREASE_RADIUS);
	surfacePath.insertOnPolygon();

        Object[] result = remesh( surfacePath, true, false);
	Vector boundary_edges = (Vector)result[0];
        Vector patch_polygons = (Vector)result[1];

	for(int i=0; i<boundary_edges.size(); i++){
	    Edge edge = (Edge)boundary_edges.elementAt(i);	
	    edge.seam = surrounding_seam;
	    edge.sharp = true;
	}
	for(int i=0; i<base_edges.size(); i++){
	    Edge edge = (Edge)base_edges.elementAt(i);
	    edge.seam = base_seam;
	    edge.sharp = true;
	}
	((Edge)base_edges.elementAt(0)).start.fixed = true;
	((Edge)base_edges.elementAt( base_edges.size()-1)).end.fixed = true;

	return boundary_edges;
    }

    /**
     * Removes every polygon inside the ring, re-adds the spine, then zips spine and ring together
     * with triangles, returning the spoke edges in creation order. The flood starts on the spine's
     * left but spine edges are not walls, so both sides of the spine are emptied.
     */
    public static Vector fill( Vector spine, Vector surrounding){

	Vector dead_polygons = propagate_polygons( ((Edge)spine.elementAt(0)).left_polygon, 
						   surrounding);
	for(int i=0; i<dead_polygons.size(); i++){
	    Polygon2 polygon = (Polygon2)dead_polygons.elementAt(i);
	    h.remove( polygon);
	}

	h.append( ((Edge)spine.elementAt(0)).start);
	for(int i=0; i<spine.size(); i++){
	    Edge edge = (Edge)spine.elementAt( i);
	    h.append( edge.end);
	    // Registers each spine edge with its end vertices so get_shared_edge can find it while
	    // stitching.
	    edge.start.edges.append( edge);
	    edge.end.edges.append( edge);
	    h.append( edge);
	}

	Edge spine_edge0 = (Edge)spine.elementAt( 0);
	Vertex spine_v0 = spine_edge0.start;
	// The ring walk starts at the ring vertex nearest the spine's first vertex, which keeps the
	// first spoke short.
	Edge surrounding_edge0 = find_closest_vertex( spine_v0, surrounding);
	Vertex surrounding_v0 = surrounding_edge0.start;
	Vertex surrounding_start_v = surrounding_v0;
	Vertex spine_start_v = spine_v0;
	Edge spine_start_edge = spine_edge0;

	boolean surrounding_looped = false;
	boolean spine_looped = false;
	// Set at the start and at each spine end, so the ring advances before the walk turns back.
	boolean ring_first = true;

	Vector spokes = new Vector();
	Edge spoke_edge = new Edge( spine_v0, surrounding_v0);
	h.append( spoke_edge);
	spokes.addElement( spoke_edge);

	// walk along the spine and the surrounding loop at once, stitching triangles between them
	do{
	    Vertex surrounding_v1 = surrounding_edge0.get_the_other_vertex( surrounding_v0);
	    Vertex spine_v1 = spine_edge0.get_the_other_vertex( spine_v0);

	    // Advance along the spine when that gives the shorter new diagonal and the ring has advanced
	    // since a spine end. Once one side has looped, only the other side advances. The spine is
	    // open, so it is walked out and back, covering both of its sides.
	    if( (!spine_looped) &&
		((!ring_first &&
		  !(Vector3.distance( spine_v0, surrounding_v1) <
		    Vector3.distance( spine_v1, surrounding_v0))) ||
		 surrounding_looped)){

		// A spoke is only created where no edge yet joins the two vertices, so spokes never holds
		// duplicates of spine edges or earlier spokes.
		if( spine_v1.get_shared_edge( surrounding_v0) == null){
		    spoke_edge = new Edge( spine_v1, surrounding_v0);
		    h.append( spoke_edge);
		    spokes.addElement( spoke_edge);
		}

		add_polygon( surrounding_v0, spine_v0, spine_v1);
		// At the open end of the spine no other edge contains spine_v1, so the same edge comes
		// back; ring_first is then set and the walk turns around along it. E.g. with spine edges
		// e0, e1 the advances go forward over e0 and e1, back over e1 and e0, and the fourth
		// advance returns e0 at its start vertex, ending the spine side.
		Edge next_edge = fill_find_next_edge( spine_v1, spine_edge0, spine);
		ring_first = next_edge == spine_edge0;
		spine_edge0 = next_edge;
		spine_v0 = spine_v1;
		// Both the edge and the vertex must match the start, so the spine side only ends after the
		// return trip, not at the first step.
		if( spine_edge0 == spine_start_edge && spine_v0 == spine_start_v){
		    spine_looped = true;
		}
	    }
	    else{
		if( spine_v0.get_shared_edge( surrounding_v1) == null){
		    spoke_edge = new Edge( spine_v0, surrounding_v1);
		    h.append( spoke_edge);
		    spokes.addElement( spoke_edge);
		}

		add_polygon( spine_v0, surrounding_v1, surrounding_v0);
		ring_first = false;
		surrounding_edge0 = fill_find_next_edge( surrounding_v1, surrounding_edge0, 
							 surrounding);
		surrounding_v0 = surrounding_v1;
		if( surrounding_v0 == surrounding_start_v){
		    surrounding_looped = true;
		}
	    }
	}while( !( surrounding_looped && spine_looped));
	h.set_parameters();

	return spokes;
    }
    
    /**
     * Returns the first edge in list order that contains v and is not prev_edge; when none exists,
     * prev_edge itself is returned, which fill uses to turn back at a spine end.
     */
    public static Edge fill_find_next_edge( Vertex v, Edge prev_edge, Vector edges){
	for(int i=0; i<edges.size(); i++){
	    Edge edge = (Edge)edges.elementAt(i);
	    if( edge.contain( v) && edge != prev_edge){
		return edge;
	    }
	}
	return prev_edge;
    }

    public static void crease( Polyhedron polyhedron, SurfacePath surfacePath){
        h = polyhedron;

	Patch patch = new Patch();
	// Triangles left without a usable patch at the end of crease receive this patch, which takes
	// the unit length of the first polygon the path crosses.
	patch.unit_length = surfacePath.getPolygon(0).patch.unit_length;

        Object[] result = remesh_no_loop( surfacePath);
	Vector boundary_edges = (Vector)result[0];
        Vector patch_polygons = (Vector)result[1];

	Seam seam = new Seam();
	// E.g. a unit_length of 0.2 gives a maximum seam edge length of 0.05.
	seam.maximum_edge_length = patch.unit_length/ 4;

	for(int i=0; i<boundary_edges.size(); i++){
	    Edge edge = (Edge)boundary_edges.elementAt( i);
	    edge.seam = seam;
	    edge.sharp = true;
	}
	((Edge)boundary_edges.elementAt(0)).start.fixed = true;
	((Edge)boundary_edges.elementAt(boundary_edges.size()-1)).end.fixed = true;

	System.out.println( "crease0");
	Seam surrounding_seam = new Seam();
	// Also replaces the static surfacePath with the ring's offset path.
	Vector surrounding_edges = surrounding( boundary_edges, surrounding_seam, seam);

	System.out.println( "crease1");
	Pop.set_original_mesh( h, true);

	System.out.println( "crease2");
	Skin.drift( h, 5);
	Skin.refine_mesh_connectivity( h);
	Skin.drift( h, 3);
	Skin.refine_mesh_connectivity( h);
	Skin.drift( h, 3);
	h.set_normals();

	System.out.println( "crease3");

	// The spine and ring edge lists are rebuilt from their seam tags, so fill and sink_spine work
	// on the edges as they stand after the Skin passes.
	boundary_edges = Pop.find_boundary_edges( seam);
	surrounding_edges = Pop.find_boundary_edges( surrounding_seam);

	System.out.println( "crease4");
	Vector spokes = fill( boundary_edges, surrounding_edges);
	sink_spine( boundary_edges, surrounding_edges, spokes);

	// Covers polygons with no patch and those whose patch has zero unit length.
	for(int i=0; i<h.n_polygons; i++){
	    if( h.polygons[i].patch == null ||
		h.polygons[i].patch.unit_length == 0){
		h.polygons[i].patch = patch;
	    }
	}

	remove_sharp( surrounding_seam);

	System.out.println( "crease " + seam + " " + surrounding_seam);
    }

    /**
     * Splits the polygons an open surface path crosses. Path points lying on mesh edges are
     * grouped per crossed edge, the path itself is appended as a chain of new edges while tracking
     * which polygon each edge lies in, each crossed edge is replaced by sub-edges, and each
     * crossed polygon is rebuilt from loops traced over its new boundary plus the path edges
     * inside it. Returns the path edges and an empty vector.
     */
    public static Object[] remesh_no_loop( SurfacePath surfacePath){

	Vector dead_edges = new Vector();
        Hashtable vertices_on_edge = new Hashtable();

        for(int i=0; i<surfacePath.size(); i++){
            if( surfacePath.onEdge( i)){
                Edge edge = surfacePath.getEdge( i);
                Vertex vertex = surfacePath.getVertex( i);
                Vector vs = new Vector();
                if( vertices_on_edge.containsKey( edge)){
                    vs = (Vector)vertices_on_edge.get( edge);
                }
                else{
                    vertices_on_edge.put( edge, vs);
		    dead_edges.addElement( edge);
                }
                vs.addElement( vertex);
            }
        }

        Vector fixed_vertices = new Vector();

        Vector polygons = new Vector();
        Polygon2 polygon = surfacePath.getPolygon( 0);
        Vector boundary_edges = new Vector();

        Vertex prev_vertex = surfacePath.getVertex( 0);
        polygons.addElement( polygon);
        h.append( prev_vertex);

        Hashtable edges_on_polygon = new Hashtable();
        for(int i=1; i<surfacePath.size(); i++){
            Vertex vertex = surfacePath.getVertex( i);
            // A loop closed by repeating its first point appends that point once.
            if( vertex != surfacePath.getVertex( 0)) h.append( vertex);
            Edge edge = new Edge( prev_vertex, vertex);
            h.append( edge);
            Vector vs = new Vector();
            if( edges_on_polygon.containsKey( polygon)){
                vs = (Vector)edges_on_polygon.get( polygon);
            }
            else{
                edges_on_polygon.put( polygon, vs);
            }
            vs.addElement( edge);

            if( surfacePath.onEdge( i)){
                // Reaching a point on an edge means the path enters the polygon across that edge.
                polygon = surfacePath.getEdge( i).get_another_polygon( polygon);
                if( !polygons.contains( polygon)){
                    polygons.addElement( polygon);
                }
		if( surfacePath.getEdge(i).on_seam()){
		    fixed_vertices.addElement( vertex);
		}
            }
            boundary_edges.addElement( edge);
            prev_vertex = vertex;
        }

        Enumeration e = vertices_on_edge.keys();
        while( e.hasMoreElements()){
            Edge edge = (Edge)e.nextElement();
            Vector vs = (Vector)vertices_on_edge.get( edge);
            // Sorted relative to edge.start, then edge.end closes the chain; two points a and b on
            // an edge give the sub-edges start-a, a-b and b-end, each inheriting the seam and
            // sharp flag.
            vs = sort_vertices_on_edge( vs, edge.start);
            vs.addElement( edge.end);
            prev_vertex = edge.start;
            Vector newEdges = new Vector();
            for(int i=0; i<vs.size(); i++){
                Vertex next_vertex = (Vertex)vs.elementAt( i);
                Edge newEdge = new Edge( prev_vertex, next_vertex);
                newEdges.addElement( newEdge);
		newEdge.seam = edge.seam;
		newEdge.sharp = edge.sharp;
                h.append( newEdge);
                prev_vertex = next_vertex;
            }
            // From here the map holds the replacement sub-edges instead of the path points.
            vertices_on_edge.put( edge, newEdges);
        }

        for(int i=0; i<polygons.size(); i++){
            polygon = (Polygon2)polygons.elementAt( i);
            Vector newEdges = new Vector();
            for(int j=0; j<3; j++){
                Edge edge = polygon.edges[j];
                if( vertices_on_edge.containsKey( edge)){
                    Vector vs = (Vector)vertices_on_edge.get( edge);
                    // Sub-edges run from edge.start to edge.end; a polygon that is not the edge's
                    // left polygon needs them reversed to follow its own boundary order.
                    if( edge.left_polygon != polygon){
                        vs = Util.reverseVector( vs);
                    }
                    newEdges = Util.connectVector( newEdges, vs);
                }
                else{
                    newEdges.addElement( edge);
                }
            }

            Vector possibleEdges = (Vector)edges_on_polygon.get( polygon);
            // The candidate edges for find_loop are this polygon's path edges listed twice, then
            // its rebuilt boundary.
            possibleEdges = Util.connectVector( possibleEdges, possibleEdges);
            possibleEdges = Util.connectVector( possibleEdges, newEdges);

            Vector loops = new Vector();
            Vector visited = new Vector();
            for(int j=0; j<newEdges.size(); j++){
                Edge edge = (Edge)newEdges.elementAt( j);
                Edge nextEdge = (Edge)newEdges.elementAt( Util.mod( j+1, newEdges.size()));
                // A boundary edge already used by an earlier loop starts no new loop, so each
                // region of the split polygon is traced once.
                if( visited.contains( edge)) continue;
                loops.addElement( find_loop( edge, 
                                             edge.get_common_vertex( nextEdge), 
                                             polygon.normal,
                                             visited,
					     dead_edges,
                                             possibleEdges,
                                             newEdges));
            }

            for(int j=0; j<loops.size(); j++){
                Vector loop = (Vector)loops.elementAt( j);
                // Three-edge loops become one triangle on the original patch; longer loops go
                // through triangulate.
                if( loop.size() == 3){
                    h.append( new Polygon2( (Edge)loop.elementAt( 0),
                                            (Edge)loop.elementAt( 1),
                                            (Edge)loop.elementAt( 2), polygon.patch));
                }
                else{
                    triangulate( loop, polygon);
                }
            }
            // The original polygon is removed only after all of its replacements are appended.
            h.remove( polygon);
        }

        h.set_parameters();


	Vector patch_polygons = new Vector();

        Object[] result = { boundary_edges, patch_polygons};
        return result;
    }
    /**
     * Builds triangle v0, v1, v2, reusing any edge that already joins two of its vertices so that
     * neighbouring triangles share one Edge object.
     */
    public static void add_polygon( Vertex v0, Vertex v1, Vertex v2){
	Edge edge0 = add_polygon_sub( v0, v1);
	Edge edge1 = add_polygon_sub( v1, v2);
	Edge edge2 = add_polygon_sub( v2, v0);
	h.append( new Polygon2( edge0, edge1, edge2));
    }
    /**
     * Triangle from an existing edge and an apex vertex, closing it with the edges from v to the
     * edge's two ends.
     */
    public static void add_polygon( Edge edge, Vertex v){
	Edge edge0 = add_polygon_sub( v, edge.start);
	Edge edge1 = add_polygon_sub( v, edge.end);
	h.append( new Polygon2( edge, edge1, edge0));
    }
    /**
     * Returns the edge shared by v and u, creating an edge from v to u and appending it to h only
     * when none exists.
     */
    public static Edge add_polygon_sub( Vertex v, Vertex u){
	Edge edge = v.get_shared_edge( u);
	if( edge == null){
	    edge = new Edge( v, u);
	    h.append( edge);
	}
	return edge;
    }
}
