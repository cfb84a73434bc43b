/*
 * Computes vertex positions for refining a triangle mesh, mainly with point-normal (PN) cubic
 * Bézier interpolation. subdivide first reads the old arrays of a Polyhedron and places one new
 * vertex on each edge, at the midpoint of a cubic curve built from the endpoint normals. It then
 * splits every triangle into four and rebuilds the arrays from fresh lists. calculate_position
 * evaluates the same curve, or the triangular cubic patch, at a point of an edge or triangle. The
 * get_new_position methods are averaging rules with weights in eighths, with separate rules for
 * sharp edges and crease vertices.
 */
package teddy;

import VisualNumerics.math.DoubleMatrix;
import VisualNumerics.math.DoubleSVD;

import java.util.Enumeration;

public class PNsubdivision{
	
	/**
	 * A non-sharp edge point is (3*(start+end) + v0 + v1)/8, where v0 and v1 are the vertices
	 * opposite the edge in its two triangles; e.g. ends at x=0 and x=8 with both opposite vertices
	 * at x=4 give (24+8)/8 = 4.
	 */
	public static Vector3 get_new_position(Vertex v, Edge edge){
		if(edge.sharp){
			return get_new_position_crease(v, edge);
		}
		Vector3 sum = new Vector3();
		sum.add_self(edge.start);
		sum.add_self(edge.end);
		sum.multiple_self(3);
		Vertex v0 = edge.left_polygon.get_opposite_vertex(edge);
		Vertex v1 = edge.right_polygon.get_opposite_vertex(edge);
		sum.add_self(v0);
		sum.add_self(v1);
		sum.multiple_self(0.125);
		return sum;
	}
	
	/**
	 * Point Triangle or Edge のなかの論理的位置座標 u, v からPoition 座標をBezier 曲線、あるいはBezie 曲面を使って計算します
	 * @param body_vertex 論理的位置
	 * @param body_element 論理的位置の構造
	 * @return 計算されたPosition 座標
	 */
    public static Vertex calculate_position(Vertex body_vertex, Object body_element){
    	//*******//
    	// Point //
    	//*******//
    	if(body_element instanceof Vertex){
    		// A point element maps to itself unchanged.
    		return body_vertex;
    	}

    	//************//
    	// Triangular //
    	//************//
    	if(body_element instanceof Polygon2){
    		Polygon2 polygon = (Polygon2)body_element;
    		Vertex p1 = polygon.get_vertex(0);
    		Vertex p2 = polygon.get_vertex(1);
    		Vertex p3 = polygon.get_vertex(2);

    	    Vector3 v12 = new Vector3(p1, p2);
    	    Vector3 v13 = new Vector3(p1, p3);
    		Vector3 v10 = new Vector3(p1, body_vertex);
    		double[] b = { v10.x, v10.y, v10.z};
    		double[][] A = { {v12.x, v13.x },// <-- 列ベクトルより
    						 {v12.y, v13.y },
    						 {v12.z, v13.z } };
    		double[] x = null;
			try {
				// Solves body_vertex - p1 = u*(p2-p1) + v*(p3-p1) in the least-squares sense
				// through the SVD inverse of the 3x2 matrix of edge vectors, so a point slightly
				// off the triangle's plane still gets coordinates.
				DoubleSVD svd = new DoubleSVD(A);
				x = DoubleMatrix.multiply(svd.inverse(), b);
			}
			catch(Exception e) {
				System.out.println(""+e);
			}
			
			// u weights p2, v weights p3 and w weights p1; body_vertex equal to p2 gives u=1 and
			// v=w=0, so the sum below reduces to b030 = p2.
			double u = x[0];
			double v = x[1];
			double w = 1 - v - u;
				
			//頂点法線
			Vector3 n1 = p1.normal;
			Vector3 n2 = p2.normal;
			Vector3 n3 = p3.normal;

			// At a sharp vertex the normal for this polygon's side is used, so the patch follows
			// this face and not the shared vertex normal.
			if(p1.on_sharp()) n1 = p1.get_sharp_normal(polygon);
			if(p2.on_sharp()) n2 = p2.get_sharp_normal(polygon);
			if(p3.on_sharp()) n3 = p3.get_sharp_normal(polygon);

			Vector3 b300 = p1;
			Vector3 b030 = p2;
			Vector3 b003 = p3;
			
			// Each wij is the component of edge pi->pj along ni; it pulls the one-third point of
			// that edge back into the tangent plane at pi.
			double w12 = (Vector3.subtract(p2, p1)).dot_product(n1);
			double w21 = (Vector3.subtract(p1, p2)).dot_product(n2);
			double w23 = (Vector3.subtract(p3, p2)).dot_product(n2);
			double w32 = (Vector3.subtract(p2, p3)).dot_product(n3);
			double w31 = (Vector3.subtract(p1, p3)).dot_product(n3);
			double w13 = (Vector3.subtract(p3, p1)).dot_product(n1);

			// These control points are three times the usual PN values (2p1+p2-w12*n1 without the
			// division by 3), which folds in the Bernstein factor 3, so the sum below uses w*w*u
			// in place of 3*w*w*u.
			Vector3 b210 = (         (p1.multiple(2)).add(p2)).subtract(n1.multiple(w12));
			Vector3 b120 = (p2.multiple(2)).add(p1).subtract(n2.multiple(w21));
			Vector3 b021 = (p2.multiple(2)).add(p3).subtract(n2.multiple(w23));
			Vector3 b012 = (p3.multiple(2)).add(p2).subtract(n3.multiple(w32));
			Vector3 b102 = (p3.multiple(2)).add(p1).subtract(n3.multiple(w31));
			Vector3 b201 = (p1.multiple(2)).add(p3).subtract(n1.multiple(w13));

			Vector3 E = b210.add(b120).add(b021).add(b012).add(b102).add(b201);
			Vector3 V = p1.add(p2).add(p3);

			// Because E holds six control points each scaled by 3, E/2 - V is six times the usual
			// centre point, which matches its weight w*u*v in place of 6*w*u*v.
			Vector3 b111 = (E.multiple(0.5)).subtract(V);

			
			Vector3 total;
			// Cubic Bernstein sum over the ten control points; since u+v+w=1 the weights total 1
			// and the three corners are interpolated exactly.
			total = Vector3.multiply(b300, w*w*w);
			total.add_self( Vector3.multiply(b030, u*u*u) );
			total.add_self( Vector3.multiply(b003, v*v*v) );
			total.add_self( Vector3.multiply(b210, w*w*u) );
			total.add_self( Vector3.multiply(b120, w*u*u) );
			total.add_self( Vector3.multiply(b201, w*w*v) );
			total.add_self( Vector3.multiply(b021, u*u*v) );
			total.add_self( Vector3.multiply(b102, w*v*v) );
			total.add_self( Vector3.multiply(b012, u*v*v) );
			total.add_self( Vector3.multiply(b111, w*u*v) );
			return new Vertex(total);
		}

    	//******//
    	// Edge //
    	//******//
    	if(body_element instanceof Edge){
    		Edge edge = (Edge)body_element;
    		// u is the distance from start divided by edge length, which presumes body_vertex lies
    		// on the segment; at the midpoint u=w=0.5 every weight is 1/8, the same formula
    		// subdivide uses.
    		double u = Vector3.distance(edge.start, body_vertex)/edge.length();
    		double w = 1 - u;

    		Vertex p1 = edge.start;
    		Vertex p2 = edge.end;

    		Vector3 n1 =edge.start.normal;
    		Vector3 n2 = edge.end.normal;
    		
    		//頂点が鋭いときは面法線を使う
    		if( p1.on_sharp() && !edge.sharp ){
    			n1 = p1.get_sharp_normal(edge.left_polygon);
    		}
    		if( p2.on_sharp() && !edge.sharp ){
    			n2 = p2.get_sharp_normal(edge.left_polygon);
    		}

    		Vector3 b300 = p1;
			Vector3 b030 = p2;
			
			double w12 = (Vector3.subtract(p2, p1)).dot_product(n1);
			double w21 = (Vector3.subtract(p1, p2)).dot_product(n2);

			Vector3 b210 = (         (p1.multiple(2)).add(p2)).subtract(n1.multiple(w12));
			Vector3 b120 = (p2.multiple(2)).add(p1).subtract(n2.multiple(w21));
    		// On a crease edge the tangent at each end is the cross product of the two face
    		// normals there, which runs along the crease; b210 = 3*p1 + T1*((p2-p1)·T1) is three
    		// times the one-third point projected onto that line, and the sign of T1 cancels
    		// because it appears twice.
    		if(edge.sharp){
    			Vector3 T1 = Vector3.cross_product(p1.get_sharp_normal(edge.left_polygon), p1.get_sharp_normal(edge.right_polygon));
    			T1.normalize_self();
    			Vector3 T2 = Vector3.cross_product(p2.get_sharp_normal(edge.left_polygon), p2.get_sharp_normal(edge.right_polygon));
    			T2.normalize_self();
				b210 = p1.add(T1.multiple(Vector3.dot_product(p2.subtract(p1), T1)/3 )).multiple(3);
				b120 = p2.add(T2.multiple(Vector3.dot_product(p1.subtract(p2), T2)/3 )).multiple(3);

    		}

			Vector3 total;
			total = Vector3.multiply(b300, w*w*w);
			total.add_self( Vector3.multiply(b030, u*u*u) );
			total.add_self( Vector3.multiply(b210, w*w*u) );
			total.add_self( Vector3.multiply(b120, w*u*u) );
			return new Vertex(total);
		}


    	// Any other element type prints this message and yields null.
    	System.out.println("error in PNsubdiviiton.culculate_position()");
		return null;
	}
    
	/**
	 * Crease vertex rule: a fixed vertex keeps a copy of its position; otherwise the result is (6v
	 * + sum of neighbours along sharp edges)/8, e.g. v at x=4 with sharp neighbours at x=0 and x=8
	 * gives (24+8)/8 = 4.
	 */
	public static Vector3 get_new_position_crease(Vertex v){
		if(v.fixed){
			return new Vector3(v);
		}

		Vector3 sum = new Vector3();
		Enumeration e = v.edges.elements();
		while(e.hasMoreElements()){
			Edge edge = (Edge)e.nextElement();
			if(edge.sharp){
				Vertex w = edge.get_the_other_vertex(v);
				sum.add_self(w);
			}
		}
		Vector3 original = v.copyVector3();
		original.multiple_self(6);
		sum.add_self(original);
		sum.multiple_self(0.125);
		return sum;
	}
	
	
	/**
	 * A sharp edge is split at its straight midpoint (start+end)/2.
	 */
	public static Vector3 get_new_position_crease(Vertex v, Edge edge){

		Vector3 sum = new Vector3();
		sum.add_self(edge.start);
		sum.add_self(edge.end);
		sum.multiple_self(0.5);
		return sum;
	}
	

	/**
	 * Two or more sharp edges make a crease vertex; a single sharp edge leaves the smooth rule in
	 * place.
	 */
	public static boolean is_crease_vertex(Vertex v){

		int crease_count = 0;
		Enumeration e = v.edges.elements();
		while(e.hasMoreElements()){
			Edge edge = (Edge)e.nextElement();
			if(edge.sharp){
				crease_count++;
			}
		}
		if(crease_count < 2){
			return false;
		}else{
			return true;
		}
	}
	

	/**
	 * The list fields are replaced first, while the arrays and counts keep describing the old mesh
	 * until postprocess_list_to_array; every loop here reads those old arrays, and each edge's
	 * left and right polygons are read.
	 */
	public static void subdivide(Polyhedron h ){

		//全リストnewする
		h._vertices = new LinkedList();
		h._edges = new LinkedList();
		h._polygons = new LinkedList();
		Vector3[] new_edge_positions = new Vector3[h.n_edges];
	
		// Every edge point is computed before any edge is split or detached, so each curve uses
		// the old connectivity and normals.
		for(int i=0; i<h.n_edges; i++){
			Edge edge = h.edges[i];

			Vertex p1 = edge.start;
			Vertex p2 = edge.end;

			//法線べくトル
			Vector3 n1 =edge.start.normal;
			Vector3 n2 = edge.end.normal;
			//頂点が鋭いときは面法線を使う
			if( edge.start.on_sharp() ){
				n1 = p1.get_sharp_normal(edge.left_polygon);
			}
			if( edge.end.on_sharp() ){
				n2 = p2.get_sharp_normal(edge.right_polygon);
			}
	
			Vector3 b300 = p1;
			Vector3 b030 = p2;
	
			double w12 = (Vector3.subtract(p2, p1)).dot_product(n1);
			double w21 = (Vector3.subtract(p1, p2)).dot_product(n2);
	
			Vector3 b210 = (         (p1.multiple(2)).add(p2)).subtract(n1.multiple(w12));
			Vector3 b120 = (p2.multiple(2)).add(p1).subtract(n2.multiple(w21));
			
			//Creaseエッジは特別な処理
			if(edge.sharp){
				Vector3 T1 = Vector3.cross_product(p1.get_sharp_normal(edge.left_polygon), p1.get_sharp_normal(edge.right_polygon));
				T1.normalize_self();
				Vector3 T2 = Vector3.cross_product(p2.get_sharp_normal(edge.left_polygon), p2.get_sharp_normal(edge.right_polygon));
				T2.normalize_self();
				b210 = p1.add(T1.multiple(Vector3.dot_product(p2.subtract(p1), T1)/3 )).multiple(3);
				b120 = p2.add(T2.multiple(Vector3.dot_product(p1.subtract(p2), T2)/3 )).multiple(3);
			}
			
			// Curve value at parameter 1/2, where each of the four weights is 1/8.
			Vector3 b = (b300.add(b030).add(b210).add(b120)).multiple(0.125);
			
			new_edge_positions[i]=b;
		}
		

		// Original vertices keep their old positions and come first in the new vertex list.
		for(int i=0; i<h.n_vertices; i++){
			Vertex v = h.vertices[i];
			h._vertices.append(v);
		}



		for(int i=0; i<h.n_edges; i++){

			// Each old edge gives one mid vertex moved to its curve point and two halves keeping
			// the sharp flag; the triangle loop below looks these halves up with get_shared_edge,
			// so this pass must come first.
			Vertex mid_vertex = h.edges[i].get_mid_vertex();
			mid_vertex.warp(new_edge_positions[i]);
			h._vertices.append(mid_vertex);
			h._edges.append(new Edge(h.edges[i].start, mid_vertex, h.edges[i].sharp));
			h._edges.append(new Edge(mid_vertex, h.edges[i].end, h.edges[i].sharp));			
		}

		//一つの三角形から4つの三角形を生成する
		for(int i=0; i<h.n_polygons; i++){
			Polygon2 polygon = h.polygons[i];
			
			// Even indices are the triangle's corners and odd ones the midpoints of its edges 0, 1
			// and 2, so the six boundary halves run v0-v1-v2-v3-v4-v5-v0.
			Vertex v0 = polygon.get_vertex(0);
			Vertex v1 = polygon.edges[0].mid_vertex;
			Vertex v2 = polygon.get_vertex(1);
			Vertex v3 = polygon.edges[1].mid_vertex;
			Vertex v4 = polygon.get_vertex(2);
			Vertex v5 = polygon.edges[2].mid_vertex;
			
			// The three inner edges are new for each triangle, since no neighbour shares them.
			Edge edge13 = new Edge(v1, v3);
			Edge edge35 = new Edge(v3, v5);
			Edge edge51 = new Edge(v5, v1);
			
			
			Edge edge01 = v0.get_shared_edge(v1); 
			Edge edge12 = v1.get_shared_edge(v2);
			Edge edge23 = v2.get_shared_edge(v3);
			Edge edge34 = v3.get_shared_edge(v4);
			Edge edge45 = v4.get_shared_edge(v5);
			Edge edge50 = v5.get_shared_edge(v0);
			
			

			//元のエッジのseam を引き継ぐ
			edge01.seam = edge12.seam = polygon.edges(0).seam;
			edge23.seam = edge34.seam = polygon.edges(1).seam;
			edge45.seam = edge50.seam = polygon.edges(2).seam;
			
			//元のエッジのsharp も引き継ぐ
			edge01.sharp = edge12.sharp = polygon.edges(0).sharp;
			edge23.sharp = edge34.sharp = polygon.edges(1).sharp;
			edge45.sharp = edge50.sharp = polygon.edges(2).sharp;


			// The centre triangle uses only inner edges; the other three each hold one corner and
			// two halves, and all four inherit the parent's patch.
			h._polygons.append( new Polygon2(edge13, edge35, edge51, polygon.patch) );
			h._polygons.append( new Polygon2(edge01, edge51, edge50, polygon.patch) );
			h._polygons.append( new Polygon2(edge12, edge23, edge13, polygon.patch) );
			h._polygons.append( new Polygon2(edge34, edge45, edge35, polygon.patch) );
			
			
			h._edges.append( edge13 );
			h._edges.append( edge35 );
			h._edges.append( edge51 );
			
		}
		//元のエッジを頂点から外す
		for(int i=0; i<h.n_edges; i++){
			Edge edge = h.edges[i];
			edge.start.remove_edge(edge);
			edge.end.remove_edge(edge);
		}
		
		
		
		//Vertex,Edge,Polygon の配列化
		h.postprocess_list_to_array();
		//パラメータの計算
		h.set_parameters();
		
	}
	  
	/**
	 * Smooth vertex rule: 5/8 of the old position plus 3/8 of the neighbour average; with valence
	 * 6 the neighbour sum is scaled by 3/6, 5v is added, and the total is divided by 8.
	 */
	public static Vector3 get_new_position(Vertex v){
		if(is_crease_vertex(v)){
			return get_new_position_crease(v);
		}
		Vector3 sum = new Vector3();
    		Enumeration e = v.edges.elements();
    		while(e.hasMoreElements()){
    			Edge edge = (Edge)e.nextElement();
    			Vertex w = edge.get_the_other_vertex(v);
    			sum.add_self(w);
    		}

		sum.multiple_self(3.0/v.edges.size());
		Vector3 original = v.copyVector3();
		original.multiple_self(5);
		sum.add_self(original);
		sum.multiple_self(0.125);
		return sum;
	}
	

}
