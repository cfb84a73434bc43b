package teddy;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Triangles are assumed: the edge checks and the edge recovery in merge read exactly three edges
 * per polygon.
 */
public class Merge {

    /**
     * Written by get_path_main on every attempt; merge uses its own local path.
     */
    public static Path path;
    public static Vector surfacePaths;
  

    // Merges sub into main. Returns the surfacePath along the new seam, or null when smoothing.
    public static SurfacePath merge(Polyhedron main, Polyhedron sub, boolean smooth) {
	

	// Trace the intersection between the two surfaces.
	Path path=get_path(main,sub);

	if(path==null) return null;

	SurfacePath main_surfacePath=new SurfacePath(main);
	SurfacePath sub_surfacePath=new SurfacePath(sub);

	// Each vertex in sub surface is associated with corresponding vertex in main suface.
	Hashtable sub_vertex_to_main_vertex=new Hashtable();

	// raw surface_paths are created
	for(int i=0;i<path.size();i++) {
	    PathElement pe=(PathElement)path.elementAt(i);

	    // Here, each vertex in main is duplicated. (no mutation)
	    Vertex main_vertex=pe.vertex;
	    Vertex sub_vertex=new Vertex(main_vertex);
	    // The sub copy is the key, so the sub side can be mapped back to the main vertex at the
	    // same point.
	    sub_vertex_to_main_vertex.put(sub_vertex,main_vertex);
	    
	    // The two surfaces record the same point in swapped roles. On a main edge, the point lies
	    // inside a sub polygon; otherwise it lies on a sub edge inside a main polygon.
	    if(pe.on_main_edge()) {
		// If the point is in main_edge, a boundary is added on the main surface.
		main_surfacePath.add(main_vertex,pe.main_edge);
		// boundary is also added to vertex on the sub surface
		sub_surfacePath.add(sub_vertex,pe.sub_polygon);
	    } else {
		// If the point is in main_polygon, a boundary is added along sub_edge.
		// Of course, this boundary is on the sub sufrace.
		main_surfacePath.add(main_vertex,pe.main_polygon);
		sub_surfacePath.add(sub_vertex,pe.sub_edge);
	    }
	}

	// Only main's path is reordered; sub's is remeshed in trace order.
	main_surfacePath.bring_PolygonVertex_first();

	// Remesh main along the path.
	Object result[]=Pop.remesh(main,main_surfacePath);
	Vector main_boundary_edges=(Vector)result[0];
	Vector main_patch_polygons=(Vector)result[1];


	for(int i=0;i<main.n_polygons;i++) {
	    Polygon2 polygon=main.polygons[i];
	    for(int j=0;j<3;j++) {
		Edge edge=polygon.edges[j];
		if(!main.contains(edge))
		    System.out.println("broken edge in polygon 0 "+polygon+" "+polygon.edges[j]+" "+polygon.edges[j].delaunay_edge);
	    }
	}

	// These are the main polygons replaced by the sub patch.
	for(int i=0;i<main_patch_polygons.size();i++) {
	    Polygon2 polygon=(Polygon2)main_patch_polygons.elementAt(i);
	    main.remove(polygon);
	}

	for(int i=0;i<main.n_polygons;i++) {
	    Polygon2 polygon=main.polygons[i];
	    for(int j=0;j<3;j++) {
		Edge edge=polygon.edges[j];
		if(!main.contains(edge))
		    System.out.println("broken edge in polygon 1 "+polygon+" "+polygon.edges[j]+" "+polygon.edges[j].delaunay_edge);
	    }
	}

	// Two consecutive boundary edges, with the last wrapping to the first, that both still have a
	// right polygon share that polygon. It is moved to their left side, and its first two edges
	// are swapped to reverse its winding.
	for(int i=0;i<main_boundary_edges.size();i++) {
	    Edge edge0=(Edge)main_boundary_edges.elementAt(i);
	    Edge edge1=(Edge)main_boundary_edges.elementAt(Util.mod(i+1,main_boundary_edges.size()));
	    if(edge0.right_polygon!=null && edge1.right_polygon!=null) {

		System.out.println(""+edge0+" "+edge1+" : "+edge0.start+" "+edge0.end+" "+edge1.end);

		Polygon2 poly=edge0.get_common_polygon(edge1);
		System.out.println(""+poly+" "+poly.edges[0]+" "+poly.edges[1]+" "+poly.edges[2]);
		System.out.println("recovering in Merge "+edge0+" "+edge1+" "+poly);

		edge0.left_polygon=poly;
		edge1.left_polygon=poly;
		edge0.right_polygon=null;
		edge1.right_polygon=null;


		Edge edge2=poly.get_remaining_edge(edge0,edge1);
		// The third edge takes the polygon on whichever side is free.
		if(edge2.left_polygon==null) edge2.left_polygon=poly;
		else if(edge2.right_polygon==null) edge2.right_polygon=poly;
		else System.out.println("recovery failed in Merge "+edge2+" "+poly);

		Edge tmp_edge=poly.edges[0];
		poly.edges[0]=poly.edges[1];
		poly.edges[1]=tmp_edge;
	    }
	}

	// Remesh sub along the path.
	result=Pop.remesh(sub,sub_surfacePath,false,false);
	Vector sub_boundary_edges=(Vector)result[0];
	Vector sub_patch_polygons=(Vector)result[1];

	// A count mismatch is only reported; stitching goes on, and may hit a boundary edge whose ends
	// are missing from the map.
	if(sub_boundary_edges.size()!=main_boundary_edges.size())
	    System.out.println("boundary_edges doesnot match");

	// New seam along the intersection
	Seam seam=new Seam();

	Hashtable sub_edge_to_main_edge=new Hashtable();
	for(int i=0;i<sub_boundary_edges.size();i++) {
	    Edge sub_edge=(Edge)sub_boundary_edges.elementAt(i);
	    Vertex main_start=(Vertex)sub_vertex_to_main_vertex.get(sub_edge.start);
	    Vertex main_end=(Vertex)sub_vertex_to_main_vertex.get(sub_edge.end);
	    // Both ends are path vertices, so both have a main counterpart.
	    Edge main_edge=main_start.get_shared_edge(main_end);
	    sub_edge_to_main_edge.put(sub_edge,main_edge);

	    main_edge.seam=seam;

	    main_edge.sharp=true;
	}


	// Patch polygons of sub are moved to main mesh.
	sub.set_indices();
	// -1 marks sub edges not yet moved into main; only edges still carrying it are appended.
	for(int i=0;i<sub.n_edges;i++) sub.edges[i].index=-1;

	Vector new_sub_edges=new Vector();
	for(int i=0;i<sub_patch_polygons.size();i++) {
	    Polygon2 polygon=(Polygon2)sub_patch_polygons.elementAt(i);
	    main.append(polygon);
	    for(int j=0;j<polygon.n_edges;j++) {

		// This edge is in main
		if(sub_edge_to_main_edge.get(polygon.edges[j])!=null) {
		    polygon.edges[j]=(Edge)sub_edge_to_main_edge.get(polygon.edges[j]);

		    if(polygon.edges[j].right_polygon!=null) {
			System.out.println("set left_polygon instead of right_polygon "+polygon.edges[j]+" "+polygon+" "+polygon.edges[j].right_polygon);
			polygon.edges[j].left_polygon=polygon;
		    } else
			polygon.edges[j].right_polygon=polygon;
		} else {
		    Edge edge=polygon.edges[j];
		    if(edge.index==-1) {
			new_sub_edges.addElement(edge);
			main.append(edge);
		    }
		}
	    }
	}


	// -9 marks sub vertices not yet moved; path vertices are replaced by their main counterparts
	// instead.
	for(int i=0;i<sub.n_vertices;i++) sub.vertices[i].index=-9;
	for(int i=0;i<new_sub_edges.size();i++) {
	    Edge edge=(Edge)new_sub_edges.elementAt(i);
	    if(sub_vertex_to_main_vertex.get(edge.start)!=null) {
		edge.start=(Vertex)sub_vertex_to_main_vertex.get(edge.start);
		edge.start.edges.append(edge);
	    } else {
		if(edge.start.index==-9)
		    main.append(edge.start);
	    }
	    if(sub_vertex_to_main_vertex.get(edge.end)!=null) {
		edge.end=(Vertex)sub_vertex_to_main_vertex.get(edge.end);
		edge.end.edges.append(edge);
	    } else {
		if(edge.end.index==-9)
		    main.append(edge.end);
	    }
	}

	main.set_parameters();

	// Any polygon edge still missing from main is appended and registered at both endpoints.
	for(int i=0;i<main.n_polygons;i++) {
	    Polygon2 polygon=main.polygons[i];
	    for(int j=0;j<3;j++) {
		Edge edge=polygon.edges[j];
		if(!main.contains(edge)) {
		    System.out.println("recovering broken edge in polygon "+polygon+" "+polygon.edges[j]+" "+polygon.edges[j].delaunay_edge);
		    main.append(edge);
		    if(!edge.start.edges.contains(edge)) edge.start.edges.append(edge);
		    if(!edge.end.edges.contains(edge)) edge.end.edges.append(edge);
		}
	    }  
	}
	if(smooth) {
	    // Set before find_boundary_edges, which takes no polyhedron argument.
	    Pop.h=main;
	    Vector boundary_edges=Pop.find_boundary_edges(seam);
	    System.out.println("fillet");
	    Fillet.fillet(main,boundary_edges,Fillet.WIDTH);
	    return null;
	} else {
	    Pop.h=main;
	    Vector boundary_edges=Pop.find_boundary_edges(seam);
	    SurfacePath final_path=new SurfacePath(boundary_edges);
	    final_path.seam=seam;
	    return final_path;
	}
    }
    
    /**
     * Checks every main edge against every sub polygon and prints each hit's edge indices.
     */
    public static int count_intersecting_edge_polygon(Polyhedron main,Polyhedron sub) {
	int count=0;
	
	for(int i=0;i<main.n_edges;i++) {
	    Edge edge=main.edges[i];
	    for(int j=0;j<sub.n_polygons;j++) {
		Polygon2 polygon=sub.polygons[j];
		Vertex cross=intersects(edge,polygon);
		if(cross!=null) {
		    System.out.print(" "+edge.index+" (");
		    for(int k=0;k<3;k++) System.out.print(" "+polygon.edges(k).index);
		    System.out.print(" )");
		    count++;
		}
	    }
	}

	System.out.println("");
	return count;
    }

    // Returns the point where the line of edge crosses the plane of polygon.
    public static Vertex calculate_intersection(Edge edge,Polygon2 polygon) {
	// No inside test is done; the caller must already know the edge crosses the polygon. Same
	// parameter as in intersects.
	Vertex base=polygon.get_vertex(0);
	Vector3 vec0=new Vector3(base,edge.start);
	Vector3 vec1=new Vector3(base,edge.end);
	double t0=Vector3.dot_product(polygon.normal, vec0);
	double t1=Vector3.dot_product(polygon.normal, vec1);

	return edge.start.translate(edge.vector3().multiple(t0/(t0-t1)));
    }

    // Retries with a slightly shifted sub until the intersection can be traced; null when the
    // surfaces do not meet.
    public static Path get_path(Polyhedron main,Polyhedron sub) {
	Path path=null;
	// There is no retry limit; the loop ends when a path is traced or the surfaces do not meet.
	for(;;) {
	    if(find_intersecting_edge_polygon(main,sub)==null) return null;
	    path=get_path_main(main,sub);

	    if(path!=null) return path;

	    mutate(sub);
	}
    }

    public static void mutate(Polyhedron h) {
	System.out.println("mutate");
	// One offset, within [-0.005, 0.005), is added to all three axes of every vertex. Sub is
	// translated along the diagonal and keeps its shape; d=0.003 moves (1,2,3) to
	// (1.003,2.003,3.003).
	double d=0.01*(Math.random()-0.5);
	for(int i=0;i<h.n_vertices;i++) {
	    Vertex v=h.vertices[i];
	    v.x+=d;
	    v.y+=d;
	    v.z+=d;
	}
    }

    /**
     * Returns {edge, polygon, cross} for the first hit, scanning main edges in outer order, or
     * null when the surfaces do not meet.
     */
    public static Object[] find_intersecting_edge_polygon(Polyhedron main,Polyhedron sub) {
	
	for(int i=0;i<main.n_edges;i++) {
	    Edge edge=main.edges[i];
	    for(int j=0;j<sub.n_polygons;j++) {
		Polygon2 polygon=sub.polygons[j];
		Vertex cross=intersects(edge,polygon);
		if(cross!=null) {
		    Object result[]={edge,polygon,cross};
		    return result;
		}
	    }
	}

	return null;
    }

    /**
     * Returns {main_edge, sub_edge, main_polygon, sub_polygon} with exactly one of the first two
     * null, like the tracing state. Returns null when no neighbour pair crosses.
     */
    public static Object[] recover_main_edge(Edge sub_edge,Polygon2 main_polygon,Polygon2 sub_polygon,Path path) {
	Edge next_sub_edge0=sub_polygon.get_opposite_edge(sub_edge.start);
	Edge next_sub_edge1=sub_polygon.get_opposite_edge(sub_edge.end);

	for(int i=0;i<3;i++) {
	    Edge main_edge=main_polygon.edges[i];
	    
	    Object result[]=recover_main_edge_test(next_sub_edge0,main_edge,main_polygon,sub_polygon,path);
	    if(result!=null) return result;

	    result=recover_main_edge_test(next_sub_edge1,main_edge,main_polygon,sub_polygon,path);
	    if(result!=null) return result;
	}
	return null;
    }

    public static Object[] recover_main_edge_test(Edge sub_edge,Edge main_edge,Polygon2 main_polygon,Polygon2 sub_polygon,Path path) {

	// Tests whether the step continues through the main polygon across main_edge first, then
	// through the sub polygon across sub_edge.
	Polygon2 next_main_polygon=main_edge.get_another_polygon(main_polygon);

	if(intersects(sub_edge,next_main_polygon)!=null) {
	    path.add_main_edge(calculate_intersection(main_edge,sub_polygon),main_edge,sub_polygon);
	    Object result[]=new Object[]{main_edge,null,next_main_polygon,sub_polygon};
	    System.out.println(" ! recovered-c");
	    return result;
	}

	Polygon2 next_sub_polygon=sub_edge.get_another_polygon(sub_polygon);

	if(intersects(main_edge,next_sub_polygon)!=null) {
	    path.add_sub_edge(calculate_intersection(sub_edge,main_polygon),sub_edge,main_polygon);
	    Object result[]=new Object[]{null,sub_edge,main_polygon,next_sub_polygon};
	    System.out.println(" ! recovered-d");
	    return result;
	}

	return null;
    }

    // Returns {edge, cross} for the single other edge of main_polygon crossing sub_polygon, null if none or ambiguous.
    public static Object[] find_next_main_edge(Edge main_edge,Polygon2 main_polygon,Polygon2 sub_polygon) {
	// Returns null when two other edges cross, since the direction is then ambiguous.
	Object result[]=null;

	for(int i=0;i<main_polygon.n_edges;i++) {
	    Edge edge=main_polygon.edges(i);

	    if(edge==main_edge) continue;

	    Vertex cross=intersects(edge,sub_polygon);
	    if(cross!=null) {
		if(result!=null) {
		    System.out.print("!");
		    return null;
		}

		result=new Object[2];
		result[0]=edge;
		result[1]=cross;
	    }
	}

	return result;
    }

    // Return set of edges within 1-ring distance from boundary_edges.
    // The returned vector includes boundary_edges on its top.
    public static Vector gather_nearby_edges(Vector boundary_edges,Seam seam) {
	// Only edges around each boundary edge's start vertex are scanned. contains() is linear, so
	// the cost grows quadratically with the result size.
	Vector results=Util.duplicateVector(boundary_edges);
	
	for(int i=0;i<boundary_edges.size();i++) {
	    Edge boundary_edge=(Edge)boundary_edges.elementAt(i);
	    for(Enumeration e=boundary_edge.start.edges.elements();e.hasMoreElements();) {
		Edge edge=(Edge)e.nextElement();

		// Skip edges on the seam.
		if(edge.seam==seam) continue;
		
		Vertex v=edge.get_the_other_vertex(boundary_edge.start);
		
		// Push the edge to results
		if(!results.contains(edge)) results.addElement(edge);

		// Push all edges on the other vertex to results
		for(Enumeration ee=v.edges.elements();ee.hasMoreElements();) {
		    Edge u=(Edge)ee.nextElement();
		    if(!results.contains(u)) results.addElement(u);
		}
	    }
	}

	return results;
    }


    public static Object[] recover_sub_edge(Edge main_edge,Polygon2 main_polygon,Polygon2 sub_polygon,Path path) {
	Edge next_main_edge0=main_polygon.get_opposite_edge(main_edge.start);
	Edge next_main_edge1=main_polygon.get_opposite_edge(main_edge.end);

	for(int i=0;i<3;i++) {
	    Edge sub_edge=sub_polygon.edges[i];
	    
	    Object result[]=recover_sub_edge_test(next_main_edge0,sub_edge,main_polygon,sub_polygon,path);
	    if(result!=null) return result;

	    result=recover_sub_edge_test(next_main_edge1,sub_edge,main_polygon,sub_polygon,path);
	    if(result!=null) return result;
	}
	return null;
    }

    public static Object[] recover_sub_edge_test(Edge main_edge,Edge sub_edge,Polygon2 main_polygon,Polygon2 sub_polygon,Path path) {

	Polygon2 next_sub_polygon=sub_edge.get_another_polygon(sub_polygon);

	if(intersects(main_edge,next_sub_polygon)!=null) {
	    path.add_sub_edge(calculate_intersection(sub_edge,main_polygon),sub_edge,main_polygon);
	    Object result[]=new Object[]{null,sub_edge,main_polygon,next_sub_polygon};
	    System.out.println(" ! recovered-a");
	    return result;
	}

	Polygon2 next_main_polygon=main_edge.get_another_polygon(main_polygon);

	if(intersects(sub_edge,next_main_polygon)!=null) {
	    path.add_main_edge(calculate_intersection(main_edge,sub_polygon),main_edge,sub_polygon);
	    Object result[]=new Object[]{main_edge,null,next_main_polygon,sub_polygon};
	    System.out.println(" ! recovered-b");
	    return result;
	}

	return null;
    }

    // Returns {edge, cross} for the single other edge of sub_polygon crossing main_polygon, null if none or ambiguous.
    public static Object[] find_next_sub_edge(Edge sub_edge,Polygon2 main_polygon,Polygon2 sub_polygon) {
	Object result[]=null;

	for(int i=0;i<sub_polygon.n_edges;i++) {
	    Edge edge=sub_polygon.edges(i);

	    if(edge==sub_edge) continue;

	    Vertex cross=intersects(edge,main_polygon);
	    if(cross!=null) {
		if(result!=null) {
		    System.out.print("!");
		    return null;
		}

		result=new Object[2];
		result[0]=edge;
		result[1]=cross;
	    }
	}

	return result;
    }
    /**
     * Boundary start vertices are included only when they neighbour a scanned vertex.
     */
    public static Vector gather_nearby_vertices(Vector boundary_edges,Seam seam) {
	Vector results=new Vector();
	
	for(int i=0;i<boundary_edges.size();i++) {
	    Edge boundary_edge=(Edge)boundary_edges.elementAt(i);
	    for(Enumeration e=boundary_edge.start.edges.elements();e.hasMoreElements();) {
		Edge edge=(Edge)e.nextElement();
		
		// Skip edges on the seam.
		if(edge.seam==seam) continue;

		// Get the vertex that shares this edge with the starting vertex.
		Vertex v=edge.get_the_other_vertex(boundary_edge.start);

		if(!results.contains(v)) results.addElement(v);
		for(Enumeration ee=v.get_surrounding_vertices().elements();ee.hasMoreElements();) {
		    Vertex u=(Vertex)ee.nextElement();
		    if(!results.contains(u)) results.addElement(u);
		}
	    }
	}

	return results;
    }


    public static Vertex intersects(Edge edge,Polygon2 polygon) {
	Vertex base=polygon.get_vertex(0);
	Vector3 vec0=new Vector3(base,edge.start);
	Vector3 vec1=new Vector3(base,edge.end);
	double t0=Vector3.dot_product(polygon.normal, vec0);
	double t1=Vector3.dot_product(polygon.normal, vec1);
	
	// If edge.start and edge.end exist 
	// in the same side of the polgon, or both in its plane, then it does not intersect
	if(t0*t1>0 || t0==t1) return null;

	// take the end on the minus side of the surface as base
	if(t0>0) base=edge.end;
	else base=edge.start;

	// Points from the minus side to the plus side. All three cross products must agree with it, so
	// the crossing lies inside the triangle or on its border, given vertices in normal-consistent
	// order.
	Vector3 normal=new Vector3(base,edge.get_the_other_vertex(base));

	for(int i=0;i<3;i++) {
	    Vertex v0=polygon.get_vertex(i);
	    Vertex v1=polygon.get_vertex(i+1);
	    vec0=new Vector3(base,v0);
	    vec1=new Vector3(base,v1);

	    Vector3 cross=Vector3.cross_product(vec0,vec1);

	    if(Vector3.dot_product(normal, cross)<0) return null;
	}

	// Fraction along the edge where the plane is met; t0=-1 and t1=3 give 0.25.
	return edge.start.translate(edge.vector3().multiple(t0/(t0-t1)));
    }

    public static Path get_path_main(Polyhedron main,Polyhedron sub) {
	// The first intersection is determined
	Object result[];
	result=find_intersecting_edge_polygon(main,sub);

	Edge main_edge       =(Edge)result[0];
	Polygon2 sub_polygon=(Polygon2)result[1];
	Vertex cross         =(Vertex)result[2];

	Edge start_main_edge=main_edge;
	Polygon2 start_sub_polygon=sub_polygon;

	Polygon2 main_polygon;
	// The main polygon to walk into is chosen by the side of sub's plane on which main_edge.start
	// lies.
	if(Vector3.dot_product(new Vector3(sub_polygon.get_vertex(0),main_edge.start),sub_polygon.normal)<0) {
	    main_polygon=main_edge.right_polygon();
	} else {
	    main_polygon=main_edge.left_polygon();
	}

	// Trace the intersection between main and sub, alternating between
	// main edges crossing sub polygons and sub edges crossing main polygons.
	path=new Path();
	Edge sub_edge=null;
	path.add_main_edge(cross,main_edge,sub_polygon);
	boolean finished=false;

	for(;;) {
	    boolean success=true;

	    for(success=false;;) {
		result=find_next_main_edge(main_edge,main_polygon,sub_polygon);

		if(result==null) break;
		success=true;
	    
		main_edge=(Edge)result[0];
		cross     =(Vertex)result[1];

		// The loop is closed on returning to the starting edge and polygon pair, which is not
		// added again.
		if(main_edge==start_main_edge && sub_polygon==start_sub_polygon) {
		    finished=true;
		    break;
		}

		path.add_main_edge(cross,main_edge,sub_polygon);

		main_polygon=main_edge.get_another_polygon(main_polygon);
	    }

	    // On the first pass sub_edge is still null, so finding no further main edge is tolerated
	    // only then.
	    if(!success && sub_edge!=null) {
		// cannot find next edge; the caller retries after mutation
		return null;
	    }
	
	    sub_edge=null;
	    if(finished) break;

	    // Next, trace the edges in the sub polygon
	    // Usually, only one intersecting edge is found. 
	    for(success=false;;) {
		// The first call passes null, so no edge of sub_polygon is skipped.
		result=find_next_sub_edge(sub_edge,main_polygon,sub_polygon);
		if(result==null) break;
		success=true;
		
		sub_edge=(Edge)result[0];
		cross     =(Vertex)result[1];
		path.add_sub_edge(cross,sub_edge,main_polygon);

		sub_polygon=sub_edge.get_another_polygon(sub_polygon);
	    }

	    if(!success) {
		return null;
	    }

	    main_edge=null;
	}

	return path;
    }
}
