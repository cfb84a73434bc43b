package teddy;

public class Cut {

    public static SurfacePath cut(Polyhedron h, SurfacePath surfacePath, boolean smooth){
	throw new UnsupportedOperationException("not yet");
    }
}
