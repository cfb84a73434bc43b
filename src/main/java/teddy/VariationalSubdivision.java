package teddy;

public class VariationalSubdivision {

    public static void subdivide(Polyhedron h){
	throw new UnsupportedOperationException("not yet");
    }
}
