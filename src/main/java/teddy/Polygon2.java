package teddy;

/**
 * A triangle: edges[k] joins vertex k and vertex k+1, corners counter-clockwise seen from
 * outside. The corners are read from the edges on every call.
 */
public class Polygon2 {

    public Edge[] edges = new Edge[3];
    public int n_edges = 3;
    public Vector3 normal;
    public Patch patch;
    public ImplicitFunction iFunction;
    public int index;

    // Registers the polygon on its edges; patch stays null.
    public Polygon2(Edge e0, Edge e1, Edge e2){
	edges[0] = e0;
	edges[1] = e1;
	edges[2] = e2;
	for(int k=0; k<3; k++){
	    if( edges[k].start == get_vertex( k)) edges[k].left_polygon = this;
	    else edges[k].right_polygon = this;
	}
	set_normal();
    }

    public Polygon2(Edge e0, Edge e1, Edge e2, Patch patch){
	this( e0, e1, e2);
	this.patch = patch;
    }

    public Edge edges(int k){
	return edges[k];
    }

    public Vertex get_vertex(int i){
	i = Util.mod( i, 3);
	return edges[i].get_common_vertex( edges[(i+2)%3]);
    }

    // (v1-v0)x(v2-v0), normalized
    public void set_normal(){
	normal = Vector3.cross_product( new Vector3( get_vertex(0), get_vertex(1)), new Vector3( get_vertex(0), get_vertex(2)));
	normal.normalize_self();
    }

    public Vertex get_opposite_vertex(Edge edge){
	for(int i=0; i<3; i++){
	    Vertex v = get_vertex( i);
	    if( !edge.contain( v)) return v;
	}
	return null;
    }

    public Edge get_opposite_edge(Vertex v){
	for(int k=0; k<3; k++){
	    if( !edges[k].contain( v)) return edges[k];
	}
	return null;
    }

    public Edge get_remaining_edge(Edge e0, Edge e1){
	for(int k=0; k<3; k++){
	    if( edges[k] != e0 && edges[k] != e1) return edges[k];
	}
	return null;
    }

    /**
     * {closest point of the triangle as a new Vertex, the element it lies in: this polygon, an
     * Edge or a corner Vertex}. A point on the border comes from the edge's own projection.
     */
    public Object[] find_closest_point(Vertex v){
	Vector3 n = Vector3.cross_product( new Vector3( get_vertex(0), get_vertex(1)), new Vector3( get_vertex(0), get_vertex(2)));
	boolean inside = n.length() > 0;
	for(int i=0; inside && i<3; i++){
	    Vector3 side = Vector3.cross_product( new Vector3( get_vertex( i), get_vertex( i+1)), new Vector3( get_vertex( i), v));
	    if( !(side.dot_product( n) > 0)) inside = false;
	}
	if( inside){
	    n.normalize_self();
	    Vertex foot = v.translate( n.multiple( -n.dot_product( new Vector3( get_vertex(0), v))));
	    return new Object[]{ foot, this};
	}
	Edge closest = null;
	double min = -1;
	for(int k=0; k<3; k++){
	    double d = edges[k].distance_as_a_segment( v);
	    if( min == -1 || d < min){
		min = d;
		closest = edges[k];
	    }
	}
	double t = closest.project_parameter( v);
	Vertex point = closest.project_as_a_segment( v);
	if( t == 0) return new Object[]{ point, closest.start};
	if( t == 1) return new Object[]{ point, closest.end};
	return new Object[]{ point, closest};
    }

    public Vertex project_as_a_segment(Vertex v){
	return (Vertex)find_closest_point( v)[0];
    }

    public double distance_as_a_segment(Vertex v){
	return Vector3.distance( v, project_as_a_segment( v));
    }
}
