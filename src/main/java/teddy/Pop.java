package teddy;

import java.util.Vector;

public class Pop {

    public static Polyhedron h;

    public static Object[] remesh(Polyhedron polyhedron, SurfacePath surfacePath){
	return remesh( polyhedron, surfacePath, true, false);
    }

    public static Object[] remesh(Polyhedron polyhedron, SurfacePath surfacePath, boolean fix_seam, boolean left){
	h = polyhedron;
	return remesh( surfacePath, fix_seam, left);
    }

    public static Object[] remesh(SurfacePath surfacePath, boolean fix_seam, boolean left){
	throw new UnsupportedOperationException("not yet");
    }

    public static Vector find_loop(Edge edge, Vertex v, Vector3 normal, Vector visited, Vector dead_edges, Vector possibleEdges, Vector newEdges){
	throw new UnsupportedOperationException("not yet");
    }

    public static void triangulate(Vector loop, Polygon2 polygon){
	throw new UnsupportedOperationException("not yet");
    }

    public static Vector sort_vertices_on_edge(Vector vs, Vertex start){
	throw new UnsupportedOperationException("not yet");
    }

    public static void set_original_mesh(Polyhedron polyhedron, boolean slow_and_robust){
	throw new UnsupportedOperationException("not yet");
    }

    public static Vector find_boundary_edges(Seam seam){
	throw new UnsupportedOperationException("not yet");
    }

    public static Vector find_boundary_vertices(Vector boundary_edges){
	throw new UnsupportedOperationException("not yet");
    }

    public static Vector find_dirty_edges(Patch patch, Seam seam){
	throw new UnsupportedOperationException("not yet");
    }

    public static Vector find_dirty_vertices(Patch patch, Seam seam){
	throw new UnsupportedOperationException("not yet");
    }

    public static void soap(Vector boundary_edges, Vector patch_polygons){
	throw new UnsupportedOperationException("not yet");
    }

    public static void remove_sharp(Seam seam){
	throw new UnsupportedOperationException("not yet");
    }
}
