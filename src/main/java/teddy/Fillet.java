package teddy;

import java.util.Vector;

public class Fillet {

    public static SurfacePath get_offset_path(Vector base_edges, double radius){
	throw new UnsupportedOperationException("not yet");
    }

    public static void fillet(Polyhedron h, Vector boundary_edges, double width){
	throw new UnsupportedOperationException("not yet");
    }

    public static void fillet(Polyhedron h, SurfacePath surfacePath){
	throw new UnsupportedOperationException("not yet");
    }
}
