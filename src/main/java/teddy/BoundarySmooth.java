package teddy;

import java.util.Vector;

public class BoundarySmooth {

    public static void smooth(Polyhedron h, Vector internal_vertices, Vector boundary_vertices){
	throw new UnsupportedOperationException("not yet");
    }
}
