package teddy;

import java.util.Vector;

public class Cut {

    /**
     * Cuts the loop in, removes what lies on its right and caps the hole with polygons relaxed
     * flat. The rim gets a new sharp Seam and the path along it is returned; with smooth the rim
     * is filleted instead and null returned.
     */
    public static SurfacePath cut(Polyhedron h, SurfacePath surfacePath, boolean smooth){
	Object[] result = Pop.remesh( h, surfacePath);
	Vector boundary_edges = (Vector)result[0];
	Vector patch_polygons = (Vector)result[1];
	Patch patch = new Patch();
	patch.unit_length = ((Polygon2)patch_polygons.elementAt(0)).patch.unit_length;
	for(int i=0; i<patch_polygons.size(); i++){
	    h.remove( (Polygon2)patch_polygons.elementAt(i));
	}

	// a fan round the rim's centre, then refined on its own fit and relaxed flat
	Seam seam = new Seam();
	Vertex center = new Vertex();
	for(int i=0; i<boundary_edges.size(); i++){
	    Edge edge = (Edge)boundary_edges.elementAt(i);
	    edge.seam = seam;
	    edge.sharp = true;
	    center.add_self( edge.start);
	}
	center.multiple_self( 1.0 / boundary_edges.size());
	h.append( center);
	for(int i=0; i<boundary_edges.size(); i++){
	    Edge edge = (Edge)boundary_edges.elementAt(i);
	    Pop.add_polygon( edge.end, edge.start, center, patch);
	}
	h.set_parameters();
	Pop.set_original_mesh( h, true);
	Skin.refine_mesh_connectivity( h, Pop.find_dirty_edges( patch, seam));
	h.set_parameters();
	Pop.soap( Pop.find_boundary_edges( seam), cap_polygons( h, patch));

	boundary_edges = Pop.find_boundary_edges( seam);
	if( smooth){
	    Fillet.fillet( h, boundary_edges, Fillet.WIDTH);
	    return null;
	}
	SurfacePath path = new SurfacePath( boundary_edges);
	path.seam = seam;
	return path;
    }

    static Vector cap_polygons(Polyhedron h, Patch patch){
	Vector polygons = new Vector();
	for(int i=0; i<h.n_polygons; i++){
	    if( h.polygons[i].patch == patch) polygons.addElement( h.polygons[i]);
	}
	return polygons;
    }
}
