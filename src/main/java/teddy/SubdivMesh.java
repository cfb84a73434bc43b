/*
 * Holds the editable skin mesh and a skeleton mesh built from a copy of it by least-squares
 * fitting. Most editing methods change skin_mesh through a static helper and then rebuild the
 * skeleton from the result. The slow_and_robust flag only reaches
 * LeastSquareFit.calculate_quadratic_patch. The smoothing entry point and the in-place refinement
 * calls leave the skeleton as it was.
 */
package teddy;

import java.util.Vector;

public class SubdivMesh {
    
  private Polyhedron skeleton_mesh;
  public Polyhedron skin_mesh;
  /**
   * Named values for the slow_and_robust argument.
   */
  public static final boolean SLOW_AND_ROBUST_ON = true;
  public static final boolean SLOW_AND_ROBUST_OFF = false;

  // -- deform functions

  public void pop( SurfacePath surfacePath ) {
      // After smoothing, skin_mesh is replaced by a copy of itself and the skeleton is rebuilt on
      // the fast path.
      Smooth.smooth_region( skin_mesh, surfacePath );
      set_control_and_skeleton_mesh( skin_mesh, SLOW_AND_ROBUST_OFF );
  }
      
  public SurfacePath merge( Polyhedron child, boolean smooth ) {
      SurfacePath surfacePath = Merge.merge( skin_mesh, child, smooth );
      set_skeleton_mesh( skin_mesh, SLOW_AND_ROBUST_OFF );
      return surfacePath;
  }
      
  public void set_skin_mesh_as_skeleton_mesh() {
      set_skeleton_mesh( skin_mesh, true );
  }
      
  /**
   * The fitting steps run on a copy of mesh: the copy is linked to mesh, the quadratic patches are
   * fitted, and then target edge lengths are set.
   */
  public static Polyhedron create_skeleton_mesh( Polyhedron mesh, boolean slow_and_robust ) {
    Polyhedron skeleton_mesh = mesh.copy();
    Skin.init_bodyPolygon_and_bodyVertex( mesh, skeleton_mesh );
    LeastSquareFit.calculate_quadratic_patch( skeleton_mesh, slow_and_robust );
    LeastSquareFit.set_target_edge_length( skeleton_mesh );
    return skeleton_mesh;
  }

  public void remesh() {
    Skin.refine_mesh_connectivity( skin_mesh );
    skin_mesh.set_normals();
  }

  public void taubin() {
    TaubinFairing.smooth( skin_mesh, 3 );
  }

  /**
   * Keeps the given mesh itself, not a copy, and builds the skeleton on the slow path.
   */
  public SubdivMesh( Polyhedron master ) {
    skin_mesh = master;
    skeleton_mesh = create_skeleton_mesh( skin_mesh, true );
  }

  public SurfacePath extrude( SurfacePath path, Vector stroke, CameraInterface camera ) {
    SurfacePath surfacePath = Extrusion.extrude( skin_mesh, path, stroke, camera );
    set_skeleton_mesh( skin_mesh, true );
    return surfacePath;
  }

  /**
   * Reuses the existing skeleton, relinking it to mesh and recomputing curvature without
   * refitting.
   */
  public void _update_skeleton_mesh( Polyhedron mesh ) {
    Skin.init_bodyPolygon_and_bodyVertex( mesh, skeleton_mesh );
    Skin.calculate_curvature( skeleton_mesh );
  }

  public void crease( SurfacePath path ) {
    Crease.crease( skin_mesh, path );
    set_skeleton_mesh( skin_mesh, false );
  }

  public void update_skeleton_mesh( boolean slow_and_robust ) {
    set_skeleton_mesh( skin_mesh, slow_and_robust );
  }

  /**
   * Uses the single-pass test variant and does not rebuild the skeleton.
   */
  public void smooth( SurfacePath path ) {
    Smooth.smooth_region_test( skin_mesh, path );
  }

  /**
   * The new instance gets a copied skin mesh and fits its own skeleton on the slow path.
   */
  public SubdivMesh copy() {
    return new SubdivMesh( skin_mesh.copy() );
  }

  public void optimize_vertex() {
    HoppeOptimization.optimize_control_mesh( skin_mesh, skeleton_mesh );
  }

  /**
   * Subdivides a copy, so skin_mesh is unchanged. An unknown type name returns the plain copy, and
   * the PNTriangle scheme gets normals set first.
   */
  public Polyhedron get_subdivided_polyhedron( String type ) {
      Polyhedron polyhedron = skin_mesh.copy();
      if( type.equals( "Quadratic" ) ) { QuadraticSubdivision.subdivide( polyhedron ); }
      else if( type.equals( "PNTriangle" ) ) { polyhedron.set_normals(); PNsubdivision.subdivide( polyhedron ); }
      else if( type.equals( "Butterfly" ) ) { ButterflySubdivision.subdivide( polyhedron ); }
      else if( type.equals( "Loop" ) ) { LoopSubdivision.subdivide( polyhedron ); }
      else if( type.equals( "RadialBasis" ) ) { VariationalSubdivision.subdivide( polyhedron ); }
      return polyhedron;
  }
  
  // -- skin

  public void drift( int iteration ) {
    Skin.drift( skin_mesh, iteration );
    skin_mesh.set_normals();
  }

  /**
   * The skeleton is rebuilt after the first three drift rounds and the optional fairing, and not
   * after the final rounds, so it reflects the mesh at that midpoint.
   */
  public void refine( boolean taubin_fairing ) {
      Skin.drift( skin_mesh, 5 );
      Skin.refine_mesh_connectivity( skin_mesh );
      Skin.drift( skin_mesh, 5 );
      Skin.refine_mesh_connectivity( skin_mesh );
      Skin.drift( skin_mesh, 5 );
      skin_mesh.set_normals();
      if( taubin_fairing ) {
	  TaubinFairing.smooth( skin_mesh, 3 );
      }    
      set_skeleton_mesh( skin_mesh, false );
      Skin.refine_mesh_connectivity( skin_mesh );
      Skin.drift( skin_mesh, 5 );
      Skin.refine_mesh_connectivity( skin_mesh );
      Skin.drift( skin_mesh, 5 );
      skin_mesh.set_normals();
  }
    
  public SurfacePath cut( SurfacePath surfacePath, boolean smooth ) {
      SurfacePath path = Cut.cut( skin_mesh, surfacePath, smooth );
      // Builds the skeleton from the cut result on the fast path.
      skeleton_mesh = create_skeleton_mesh( skin_mesh, false );
      return path;
  }
    
  public void fillet( SurfacePath surfacePath ) {
      Fillet.fillet( skin_mesh, surfacePath );
      set_skeleton_mesh( skin_mesh, false );
  }

  /**
   * skin_mesh becomes a copy of mesh and the skeleton is fitted to that copy. It is then relinked
   * to the mesh that was passed in, not to the copy.
   */
  public void set_control_and_skeleton_mesh( Polyhedron mesh, boolean slow_and_robust ) {
      skin_mesh = mesh.copy();
      skeleton_mesh = create_skeleton_mesh( skin_mesh, slow_and_robust );
      Skin.init_bodyPolygon_and_bodyVertex( mesh, skeleton_mesh );
  }

  public void set_skeleton_mesh( Polyhedron mesh, boolean slow_and_robust ) {
      skeleton_mesh = create_skeleton_mesh( mesh, slow_and_robust );
  }
}
