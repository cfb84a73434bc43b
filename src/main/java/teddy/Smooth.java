/*
 * Smooths the region of a polyhedron enclosed by a surface path. remesh splits the region out, its
 * polygons get a fresh Patch and its boundary edges a fresh Seam, and soap then fills it. Later
 * steps rely on those two markers to find their work: rounds of connectivity refinement and drift
 * are limited to dirty edges and vertices found through the patch and seam, and
 * boundary-constrained smoothing moves only the vertices enclosed by the seam. The inherited
 * static h is assigned first and shared by the whole sequence. The seam markers are cleared at the
 * end.
 */
package teddy;

import java.util.Enumeration;
import java.util.Vector;

public class Smooth extends Pop {
	
  public static void smooth_region( Polyhedron _h, SurfacePath surfacePath ) {
    
    // The inherited static mesh field is set before any helper runs.
    h = _h;

    // Slot 0 of the result holds the region's boundary edges and slot 1 the polygons inside it.
    Object[] result = remesh( surfacePath, true, false );
    Vector boundary_edges = (Vector) result[0];
    Vector patch_polygons = (Vector) result[1];

    // A new Patch and Seam mark this region alone, so the find_dirty_* calls below can pick out
    // its edges and vertices.
    Patch patch = new Patch();
    for (int i=0; i<patch_polygons.size(); i++) {
      Polygon2 polygon = (Polygon2) patch_polygons.elementAt(i);
      polygon.patch = patch;
    }

    Seam seam = new Seam();
    for (int i=0; i<boundary_edges.size(); i++) {
      Edge edge = (Edge) boundary_edges.elementAt(i);
      edge.seam = seam;
    }

    // soap bubble
    soap( boundary_edges, patch_polygons );
    // The first refine/drift round runs with set_original_mesh true, and the two later rounds with
    // false.
    set_original_mesh( h, true );
    Vector dirty_edges = find_dirty_edges( patch, seam );
    Skin.refine_mesh_connectivity( h, dirty_edges );
    Vector dirty_vertices = find_dirty_vertices( patch, seam );
    Skin.drift( dirty_vertices, 5 );
    h.set_normals();
    
    // smooth vertices
    boundary_edges = find_boundary_edges(seam);

    Vector boundary_vertices = find_boundary_vertices( boundary_edges );
    Vector internal_vertices = find_internal_vertices_for_smooth( boundary_edges, boundary_vertices );
    // Five boundary-constrained smoothing passes run over the same internal and boundary vertex
    // sets.
    for (int i=0; i<5; i++) {
      BoundarySmooth.smooth( h, internal_vertices, boundary_vertices );
    }
    h.set_normals();

    set_original_mesh( h, false );
    dirty_edges = find_dirty_edges( patch, seam );
    Skin.refine_mesh_connectivity( h, dirty_edges );
    dirty_vertices = find_dirty_vertices( patch, seam );
    Skin.drift( dirty_vertices, 5 );
    h.set_normals();

    dirty_edges = find_dirty_edges( patch, seam );
    Skin.refine_mesh_connectivity( h, dirty_edges );
    dirty_vertices = find_dirty_vertices( patch, seam );
    Skin.drift( dirty_vertices, 5 );
    h.set_normals();

    // Only edges still reached through the seam are unmarked, so the region does not stay tagged
    // after this call.
    boundary_edges = find_boundary_edges(seam);
    for (int i=0; i<boundary_edges.size(); i++) {
      Edge edge = (Edge) boundary_edges.elementAt(i);
      edge.seam = null;
    }
  }

  /**
   * Runs a single smoothing pass on an existing seam, with no remesh or refinement, and prints the
   * sizes of the vertex sets.
   */
  public static void smooth_region_test( Polyhedron _h, SurfacePath surfacePath ) {
    h = _h;
    Vector boundary_edges = find_boundary_edges( surfacePath.seam );
    Vector boundary_vertices = find_boundary_vertices( boundary_edges );
    System.out.println( "smooth "+boundary_edges.size()+" "+boundary_vertices.size() );
    Vector internal_vertices = find_internal_vertices_for_smooth( boundary_edges, boundary_vertices );
    System.out.println( "smooth "+internal_vertices.size() );
    BoundarySmooth.smooth( h, internal_vertices, boundary_vertices );
  }

  /**
   * Depth-first flood fill through neighbouring vertices. It stops at boundary vertices, at the
   * vertex it came from and at vertices already in vs, and it appends to and returns the caller's
   * vs. contains is a linear scan, so the cost grows quadratically with region size, and the
   * recursion depth can reach the region's vertex count.
   */
  public static Vector find_internal_vertices( Vertex v,
					     Vertex base_v,
					     Vector boundary_vertices,
					     Vector vs ) {
    vs.addElement( v );
    Enumeration e = v.get_surrounding_vertices().elements();
    while( e.hasMoreElements() ) {
      Vertex u = (Vertex) e.nextElement();
      if( u == base_v ) continue;
      if( boundary_vertices.contains( u ) ) continue;
      if( vs.contains( u ) ) continue;
      find_internal_vertices( u, v, boundary_vertices, vs );
    }
    return vs;
  }

  /**
   * Seeds the fill with the vertex facing the first boundary edge in its right polygon that is
   * not itself a boundary vertex, so the region must lie to the right of those edges.
   */
  public static Vector find_internal_vertices_for_smooth( Vector boundary_edges,
							  Vector boundary_vertices ) {
    Vector vs = new Vector();
    // If every edge's opposite vertex is on the boundary, as when the region has no interior
    // vertex, the empty vs is returned.
    for (int i=0; i<boundary_edges.size(); i++) {
      Edge edge = (Edge) boundary_edges.elementAt(i);
      Polygon2 polygon = edge.right_polygon();
      Vertex v = polygon.get_opposite_vertex( edge );
      if( boundary_vertices.contains( v ) ) continue;
      return find_internal_vertices( v, edge.start, boundary_vertices, vs );
    }
    return vs;
  }
}
