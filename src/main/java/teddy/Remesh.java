package teddy;

import java.util.Vector;

public class Remesh {

    public static void refine_mesh_connectivity(Polyhedron p){
	throw new UnsupportedOperationException("not yet");
    }

    public static void refine_mesh_connectivity(Polyhedron p, Vector edges){
	throw new UnsupportedOperationException("not yet");
    }

    public static void refine_mesh_connectivity_split_only(Polyhedron p, Vector edges){
	throw new UnsupportedOperationException("not yet");
    }
}
