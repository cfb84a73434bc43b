package teddy;

public class ButterflySubdivision {

    public static void subdivide(Polyhedron h){
	throw new UnsupportedOperationException("not yet");
    }
}
