package teddy;

public class LeastSquareFit {

    public static void calculate_quadratic_patch(Polyhedron h, boolean slow_and_robust){
	throw new UnsupportedOperationException("not yet");
    }

    public static void set_target_edge_length(Polyhedron h){
	throw new UnsupportedOperationException("not yet");
    }

    public static Vertex calculate_position(Vertex v, Vertex body_vertex, Object body_element){
	throw new UnsupportedOperationException("not yet");
    }
}
