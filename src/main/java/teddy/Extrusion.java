package teddy;

import java.util.Vector;

public class Extrusion {

    public static SurfacePath extrude(Polyhedron h, SurfacePath surfacePath, Vector stroke, CameraInterface camera){
	throw new UnsupportedOperationException("not yet");
    }
}
