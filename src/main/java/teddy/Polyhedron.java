package teddy;

import java.util.Enumeration;

/**
 * A closed triangle mesh. The lists (_vertices, _edges, _polygons) hold the mesh; the arrays
 * follow every append and remove at once, except between lock() and unlock(), and x.index is
 * x's position in them.
 */
public class Polyhedron {

    public LinkedList _vertices = new LinkedList();
    public LinkedList _edges = new LinkedList();
    public LinkedList _polygons = new LinkedList();
    public Vertex[] vertices = new Vertex[0];
    public Edge[] edges = new Edge[0];
    public Polygon2[] polygons = new Polygon2[0];
    public int n_vertices, n_edges, n_polygons;
    public LinkedList tmp_polygons = new LinkedList();
    public ImplicitFunction iFunction;
    boolean locked;

    // the vertex at exactly this position, made and appended when there is none
    public Vertex get_vertex(double x, double y, double z){
	Enumeration e = _vertices.elements();
	while( e.hasMoreElements()){
	    Vertex v = (Vertex)e.nextElement();
	    if( v.x == x && v.y == y && v.z == z) return v;
	}
	Vertex v = new Vertex( x, y, z);
	append( v);
	return v;
    }

    /**
     * Turns tmp_polygons into edges and polygons, a quad into two triangles, with one shared new
     * Patch. Positions stay as they are.
     */
    public void postprocess_no_normalize(){
	Patch patch = new Patch();
	Enumeration e = tmp_polygons.elements();
	while( e.hasMoreElements()){
	    Vertex[] vs = ((TmpPolygon)e.nextElement()).vertices;
	    for(int i=2; i<vs.length; i++){
		append( new Polygon2( get_edge( vs[0], vs[i-1]), get_edge( vs[i-1], vs[i]), get_edge( vs[i], vs[0]), patch));
	    }
	}
	tmp_polygons = new LinkedList();
	set_parameters();
    }

    Edge get_edge(Vertex v, Vertex u){
	Edge edge = v.get_shared_edge( u);
	if( edge == null){
	    edge = new Edge( v, u);
	    append( edge);
	}
	return edge;
    }

    public void postprocess_list_to_array(){
	vertices = new Vertex[_vertices.size()];
	n_vertices = fill( _vertices, vertices);
	edges = new Edge[_edges.size()];
	n_edges = fill( _edges, edges);
	polygons = new Polygon2[_polygons.size()];
	n_polygons = fill( _polygons, polygons);
    }

    static int fill(LinkedList list, Object[] array){
	int n = 0;
	Enumeration e = list.elements();
	while( e.hasMoreElements()) array[n++] = e.nextElement();
	return n;
    }

    public void set_indices(){
	for(int i=0; i<n_vertices; i++) vertices[i].index = i;
	for(int i=0; i<n_edges; i++) edges[i].index = i;
	for(int i=0; i<n_polygons; i++) polygons[i].index = i;
    }

    // polygon normals, then each vertex normal as the area-weighted mean of its polygons'
    public void set_normals(){
	for(int i=0; i<n_vertices; i++) vertices[i].normal = new Vector3();
	for(int i=0; i<n_polygons; i++){
	    Polygon2 polygon = polygons[i];
	    Vector3 area = Vector3.cross_product( new Vector3( polygon.get_vertex(0), polygon.get_vertex(1)),
						  new Vector3( polygon.get_vertex(0), polygon.get_vertex(2)));
	    polygon.normal = area.get_normalized();
	    for(int k=0; k<3; k++) polygon.get_vertex( k).normal.add_self( area);
	}
	for(int i=0; i<n_vertices; i++) vertices[i].normal.normalize_self();
    }

    public void set_parameters(){
	postprocess_list_to_array();
	set_indices();
	set_normals();
    }

    /**
     * A deep copy, index-aligned with this mesh, keeping positions, normals, fixed, seam, sharp
     * and each polygon's patch.
     */
    public Polyhedron copy(){
	set_indices();
	Polyhedron h = new Polyhedron();
	for(int i=0; i<n_vertices; i++){
	    Vertex v = new Vertex( vertices[i]);
	    v.fixed = vertices[i].fixed;
	    h.append( v);
	}
	for(int i=0; i<n_edges; i++){
	    Edge edge = edges[i];
	    Edge e = new Edge( h.vertices[edge.start.index], h.vertices[edge.end.index], edge.sharp);
	    e.seam = edge.seam;
	    h.append( e);
	}
	for(int i=0; i<n_polygons; i++){
	    Polygon2 polygon = polygons[i];
	    Polygon2 p = new Polygon2( h.edges[polygon.edges[0].index], h.edges[polygon.edges[1].index],
				       h.edges[polygon.edges[2].index], polygon.patch);
	    p.normal = new Vector3( polygon.normal);
	    h.append( p);
	}
	return h;
    }

    public void append(Vertex v){
	_vertices.append( v);
	v.index = _vertices.size() - 1;
	if( locked) return;
	if( n_vertices == vertices.length) vertices = (Vertex[])grow( vertices, new Vertex[2*n_vertices+8]);
	vertices[n_vertices++] = v;
    }

    public void append(Edge edge){
	_edges.append( edge);
	edge.index = _edges.size() - 1;
	if( locked) return;
	if( n_edges == edges.length) edges = (Edge[])grow( edges, new Edge[2*n_edges+8]);
	edges[n_edges++] = edge;
    }

    public void append(Polygon2 polygon){
	_polygons.append( polygon);
	polygon.index = _polygons.size() - 1;
	if( locked) return;
	if( n_polygons == polygons.length) polygons = (Polygon2[])grow( polygons, new Polygon2[2*n_polygons+8]);
	polygons[n_polygons++] = polygon;
    }

    static Object[] grow(Object[] array, Object[] larger){
	System.arraycopy( array, 0, larger, 0, array.length);
	return larger;
    }

    /**
     * Takes the polygon off its edges, then removes each edge left with no polygon and each
     * vertex left with no edge.
     */
    public void remove(Polygon2 polygon){
	_polygons.remove( polygon);
	for(int k=0; k<3; k++){
	    Edge edge = polygon.edges[k];
	    if( edge.left_polygon == polygon) edge.left_polygon = null;
	    if( edge.right_polygon == polygon) edge.right_polygon = null;
	    if( edge.left_polygon != null || edge.right_polygon != null) continue;
	    _edges.remove( edge);
	    edge.start.remove_edge( edge);
	    edge.end.remove_edge( edge);
	    if( edge.start.edges.size() == 0) _vertices.remove( edge.start);
	    if( edge.end.edges.size() == 0) _vertices.remove( edge.end);
	}
	if( locked) return;
	postprocess_list_to_array();
	set_indices();
    }

    public boolean contains(Edge edge){
	if( locked) return _edges.contains( edge);
	return edge.index >= 0 && edge.index < n_edges && edges[edge.index] == edge;
    }

    // Until unlock(), appends and removes change the lists only.
    public void lock(){
	locked = true;
    }

    public void unlock(){
	locked = false;
	postprocess_list_to_array();
	set_indices();
    }
}
