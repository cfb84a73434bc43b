package teddy;

public class LoopSubdivision {

    public static void subdivide(Polyhedron h){
	throw new UnsupportedOperationException("not yet");
    }
}
