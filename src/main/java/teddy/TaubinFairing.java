package teddy;

public class TaubinFairing {

    public static void smooth(Polyhedron h, int rounds){
	throw new UnsupportedOperationException("not yet");
    }
}
