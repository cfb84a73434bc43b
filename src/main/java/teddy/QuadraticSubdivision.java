package teddy;

public class QuadraticSubdivision {

    public static void subdivide(Polyhedron h){
	throw new UnsupportedOperationException("not yet");
    }
}
