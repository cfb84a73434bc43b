package teddy;

import static org.junit.Assert.*;

import org.junit.Test;

public class SubdivisionTest {

    // mean distance from the vertices of original to the Loop-subdivided surface of mesh
    static double mean_distance(SubdivMesh mesh, Polyhedron original){
	Polyhedron refined = mesh.get_subdivided_polyhedron( "Loop");
	double sum = 0;
	for(int i=0; i<original.n_vertices; i++){
	    Vertex v = original.vertices[i];
	    sum += HoppeOptimization.find_closest_polygon( v, refined).distance_as_a_segment( v);
	}
	return sum / original.n_vertices;
    }

    // a model whose first triangle has sharp edges, so its corners are crease vertices
    static Polyhedron sharp_model(){
	Polyhedron h = Models.ellipse();
	for(int k=0; k<3; k++) h.polygons[0].edges[k].sharp = true;
	return h;
    }

    @Test public void subdividedPolyhedron(){
	Polyhedron model = Models.ellipse();
	Polyhedron skin = model.copy();
	SubdivMesh mesh = new SubdivMesh( skin);
	String[] types = { "Quadratic", "PNTriangle", "Butterfly", "Loop", "RadialBasis", "unknown"};
	for(int t=0; t<types.length; t++){
	    Polyhedron h = mesh.get_subdivided_polyhedron( types[t]);
	    assertTrue( types[t], Models.closed( h));
	    assertEquals( types[t], (t < 5 ? 4 : 1) * model.n_polygons, h.n_polygons);
	    double inward = 0;
	    for(int i=0; i<model.n_vertices; i++){
		Vertex v = model.vertices[i];
		assertEquals( 0, Vector3.distance( v, skin.vertices[i]), 0);
		if( t != 3) assertEquals( types[t], 0, Vector3.distance( v, h.vertices[i]), 1e-12);
		inward += new Vector3( v, h.vertices[i]).dot_product( v.normal);
	    }
	    if( t == 3) assertTrue( inward / model.n_vertices < -0.005);
	}
	assertEquals( model.n_polygons, skin.n_polygons);
    }

    // a degenerate triangle: the weights still blend its corners to the closest point
    @Test public void weightsOnADegenerateTriangle(){
	Vertex a = new Vertex( 0, 0, 0), b = new Vertex( 1, 0, 0), c = new Vertex( 2, 0, 0);
	Object[] w = HoppeOptimization.calculate_weights( new Vertex( 1.5, 0.2, 0), new Polygon2( new Edge( a, b), new Edge( b, c), new Edge( c, a)));
	double x = 0;
	for(int k=0; k<3; k++) x += ((Vertex)w[k]).x * ((Double)w[k+3]).doubleValue();
	assertEquals( 1.5, x, 1e-9);
    }

    @Test public void optimizeVertex(){
	Polyhedron original = Models.ellipse();
	SubdivMesh mesh = new SubdivMesh( original.copy());
	double before = mean_distance( mesh, original);
	mesh.optimize_vertex();
	double after = mean_distance( mesh, original);
	assertTrue( before > 0.005);
	assertTrue( after < before / 10);
    }

    // the cut's flat cap lies in a plane that holds the z axis
    @Test public void optimizeVertexAfterAFlatCut(){
	SubdivMesh mesh = new SubdivMesh( Models.ellipse());
	mesh.cut( Models.plane_loop( mesh.skin_mesh, new Vector3( 0.4, 0, 0), new Vector3( -1, 0, 0)), false);
	Polyhedron target = mesh.skin_mesh.copy();
	double before = mean_distance( mesh, target);
	mesh.optimize_vertex();
	assertTrue( mean_distance( mesh, target) < before / 2);
    }

    // a crease vertex takes 6/8 of itself and 1/8 of each sharp neighbour, a sharp edge its midpoint
    @Test public void loopCreaseRule(){
	Polyhedron old = sharp_model();
	Polyhedron h = sharp_model();
	Polygon2 polygon = old.polygons[0];
	LoopSubdivision.subdivide( h);
	for(int k=0; k<3; k++){
	    Vertex v = polygon.get_vertex( k);
	    Vector3 crease = v.multiple( 6).add( polygon.get_vertex( k+1)).add( polygon.get_vertex( k+2)).multiple( 0.125);
	    assertEquals( 0, Vector3.distance( crease, h.vertices[v.index]), 1e-12);
	    Edge edge = polygon.edges[k];
	    Vertex mid = h.vertices[old.n_vertices + edge.index];
	    assertEquals( 0, Vector3.distance( edge.mid_vertex(), mid), 1e-12);
	    assertEquals( 2, mid.get_sharp_edges().length);
	}
    }

    // each new vertex's weight vector blends the control vertices into its position
    @Test public void loopWeightVectors(){
	Polyhedron control = sharp_model();
	Polyhedron h = control.copy();
	HoppeOptimization.init_weight_vector( h);
	LoopSubdivision.subdivide( h);
	for(int i=0; i<h.n_vertices; i++){
	    Vector3 p = new Vector3();
	    for(int j=0; j<control.n_vertices; j++) p.add_self( control.vertices[j].multiple( h.vertices[i].weight_vector[j]));
	    assertEquals( 0, Vector3.distance( p, h.vertices[i]), 1e-12);
	}
    }

    // a line fitted to four points; the third unknown meets no row and keeps its start value
    @Test public void conjugateGradient(){
	double[][] A = { {1, 0, 0}, {1, 1, 0}, {1, 2, 0}, {1, 3, 0}};
	double[] b = { 1, 2, 2, 4};
	double[] x0 = { 0, 0, 5};
	double[] x = ConjugateGradient.solve_least_square( A, b, x0);
	assertArrayEquals( new double[]{ 0.9, 0.9, 5}, x, 1e-9);
	assertEquals( 0, x0[0], 0);
    }
}
