/*
 * Fits control-mesh vertex positions by least squares so that the original mesh's vertices are
 * matched by points on a subdivided copy. optimize_control_mesh gives each vertex of the copy a
 * one-hot weight vector before subdividing it, then locates every original vertex on a triangle of
 * the copy. The barycentric weights there become a row blending control vertices, and the rows are
 * solved once per axis. Vertex 0 is located by searching all polygons; the rest are found by a
 * depth-first walk over the original mesh, each vertex starting from its parent's location.
 */
package teddy;

import VisualNumerics.math.DoubleMatrix;
import VisualNumerics.math.DoubleSVD;

import java.util.Enumeration;

public class HoppeOptimization
{

    /**
     * Marks v, locates it from its parent's body element via Skin.move_along_body_surface, then
     * recurses into unvisited neighbours; only vertices reachable from the root through
     * surrounding-vertex links are reached.
     */
    public static void propagate(Vertex v, Vertex parent, boolean[] visited)
    {
        visited[v.index] = true;
        if (parent != null)
        {
            Object[] result = Skin.move_along_body_surface(null, parent.body_element, v);
            v.body_element = result[0];
            v.body_vertex = (Vertex) result[1];
        }
        Enumeration e = v.get_surrounding_vertices().elements();
        while (e.hasMoreElements())
        {
            Vertex u = (Vertex) e.nextElement();
            if (visited[u.index] == false)
            {
                propagate(u, v, visited);
            }
        }
    }
    
    /**
     * Element-wise w0*v0 + w1*v1 + w2*v2, sized by v0. Example: [1,0], [0,1], [0,0] with weights
     * 0.25, 0.75, 0 give [0.25, 0.75].
     */
    public static double[] blend_weight_vector(double[] v0, double[] v1, double[] v2, double w0, double w1, double w2)
    {
        double[] v = new double[v0.length];
        for (int i = 0; i < v.length; i++)
        {
            v[i] = v0[i] * w0 + v1[i] * w1 + v2[i] * w2;
        }
        return v;
    }
    
    /**
     * Vertex i gets 1.0 at position i and 0 elsewhere, so each entry of a later blended vector is
     * one control vertex's share.
     */
    public static void init_weight_vector(Polyhedron control_mesh)
    {
        for (int i = 0; i < control_mesh.n_vertices; i++)
        {
            Vertex v = control_mesh.vertices[i];
            v.weight_vector = new double[control_mesh.n_vertices];
            v.weight_vector[i] = 1.0;
        }
    }
    
    /**
     * propagate can leave an edge or a vertex as body element; the loop replaces them with the
     * edge's left polygon or the vertex's first polygon, so later code can cast body_element to
     * Polygon2.
     */
    public static void set_closest_polygons(Polyhedron original_mesh, Polyhedron refined_mesh)
    {
        Vertex root = original_mesh.vertices[0];
        root.body_element = find_closest_polygon(root, refined_mesh);
        boolean[] visited = new boolean[original_mesh.n_vertices];
        propagate(root, null, visited);
        for (int i = 0; i < original_mesh.n_vertices; i++)
        {
            Vertex v = original_mesh.vertices[i];
            if (v.body_element instanceof Edge)
            {
                v.body_element = ((Edge) v.body_element).left_polygon;
            }
            else if (v.body_element instanceof Vertex)
            {
                v.body_element = ((Vertex) v.body_element).polygons().head();
            }
        }
    }
    
    public static Polygon2 find_closest_polygon(Vertex v, Polyhedron refined_mesh)
    {
        // -1 means nothing stored yet, and squared distances keep the order of the distances. Ties
        // keep the earlier polygon, and a mesh with no polygons gives null.
        double min = -1;
        Polygon2 closest_polygon = null;
        for (int i = 0; i < refined_mesh.n_polygons; i++)
        {
            Polygon2 polygon = refined_mesh.polygons[i];
            double d = polygon.distance_as_a_segment(v);
            d *= d; // to lower the computation cost
            if (min == -1 || d < min)
            {
                closest_polygon = polygon;
                min = d;
            }
        }
        return closest_polygon;
    }

    /**
     * Returns the nearest of the polygon and its three edge neighbours, preferring the polygon on
     * ties, then neighbours 0, 1 and 2; it assumes a triangle with a polygon across every edge.
     */
    public static Polygon2 find_closest_polygon(Vertex v, Vertex parent, Polygon2 polygon)
    {
        Polygon2 neighbor0 = polygon.edges[0].get_another_polygon(polygon);
        Polygon2 neighbor1 = polygon.edges[1].get_another_polygon(polygon);
        Polygon2 neighbor2 = polygon.edges[2].get_another_polygon(polygon);
        
        double d = polygon.distance_as_a_segment(v);
        double d0 = neighbor0.distance_as_a_segment(v);
        double d1 = neighbor1.distance_as_a_segment(v);
        double d2 = neighbor2.distance_as_a_segment(v);
        if (d <= d0 && d <= d1 && d <= d2)
        {
            return polygon;
        }
        else if (d0 <= d && d0 <= d1 && d0 <= d2)
        {
            return neighbor0;
        }
        else if (d1 <= d && d1 <= d0 && d1 <= d2)
        {
            return neighbor1;
        }
        else
        {
            return neighbor2;
        }
    }

    /**
     * Solves w - v0 = s*e0 + t*e1 in the triangle's plane, then clamps (s,t) into the triangle.
     * Example: s=0.8, t=0.6 gives k=1.4, s≈0.571, t≈0.429 and u=0. Returns [v0,v1,v2,u,s,t]; u
     * weights v0, s weights v1, t weights v2.
     */
    public static Object[] calculate_weights(Vertex v, Polygon2 closest_polygon)
    {
        Vertex w = closest_polygon.project_as_a_segment(v);
        // calculate weight
        Vertex v0 = closest_polygon.get_vertex(0);
        Vertex v1 = closest_polygon.get_vertex(1);
        Vertex v2 = closest_polygon.get_vertex(2);

        Vector3 e0 = new Vector3(v0, v1);
        Vector3 e1 = new Vector3(v0, v2);
        Vector3 vec = new Vector3(v0, w);
        // A is the Gram matrix of e0 and e1, and b holds the projections of w−v0 on them, giving
        // the normal equations for (s,t).
        double[][] A =
        {
            {
                e0.dot_product(e0), e0.dot_product(e1)
            },
            {
                e0.dot_product(e1), e1.dot_product(e1)
            }
        };
        double[] b =
        {
            vec.dot_product(e0), vec.dot_product(e1)
        };
        
        double[] x = null;
        try
        {
            x = DoubleMatrix.solve(A, b);
        }
        catch (Exception e)
        {
            // A degenerate triangle: least squares through the pseudo-inverse.
            System.out.println("" + e);
            x = DoubleMatrix.multiply(new DoubleSVD(A).inverse(), b);
        }
        
        double s = x[0];
        double t = x[1];

        // Coordinates are clamped separately before the sum check: s=-0.2, t=0.5 becomes s=0,
        // t=0.5, u=0.5, and u never drops below 0.
        if (s < 0) s = 0;
        if (t < 0) t = 0;
        if (s > 1) s = 1;
        if (t > 1) t = 1;
        if (s + t > 1)
        {
            double k = s + t;
            s /= k;
            t /= k;
        }
        double u = 1 - s - t;

        Object[] result = new Object[6];
        result[0] = v0;
        result[1] = v1;
        result[2] = v2;
        result[3] = new Double(u);
        result[4] = new Double(s);
        result[5] = new Double(t);

        return result;
    }

    public static void optimize_control_mesh(Polyhedron control_mesh, Polyhedron original_mesh)
    {
        double[] b = new double[original_mesh.n_vertices];
        double[] x = new double[control_mesh.n_vertices];

        // One row per original vertex, one column per control vertex.
        double[][] A = new double[original_mesh.n_vertices][control_mesh.n_vertices];

        Polyhedron refined_mesh = control_mesh.copy(); // refined mesh.

        // Weights go on the copy before it is subdivided; control_mesh itself only supplies
        // starting coordinates and receives the solution.
        init_weight_vector(refined_mesh);

        LoopSubdivision.subdivide(refined_mesh);

        set_closest_polygons(original_mesh, refined_mesh);

        for (int i = 0; i < original_mesh.n_vertices; i++)
        {
            Vertex v = original_mesh.vertices[i];
            Polygon2 closest_polygon = (Polygon2) v.body_element;
            A[i] = get_weight_vector(v, closest_polygon);
        }

        // The same A serves x, y and z; each solve starts from the current control coordinates of
        // that axis.
        for (int c = 0; c < 3; c++)
        {
            for (int i = 0; i < original_mesh.n_vertices; i++)
            {
                b[i] = original_mesh.vertices[i].get_coord(c);
            }
            for (int i = 0; i < control_mesh.n_vertices; i++)
            {
                x[i] = control_mesh.vertices[i].get_coord(c);
            }
            x = ConjugateGradient.solve_least_square(A, b, x);
            for (int i = 0; i < control_mesh.n_vertices; i++)
            {
                control_mesh.vertices[i].set_coord(c, x[i]);
            }
        }
        control_mesh.set_parameters();
    }

    /**
     * One row of A: the corner weight vectors blended by u, s and t, with u paired with the first
     * corner.
     */
    public static double[] get_weight_vector(Vertex v, Polygon2 polygon)
    {
        Object[] t = calculate_weights(v, polygon);
        Vertex v0 = (Vertex) t[0];
        Vertex v1 = (Vertex) t[1];
        Vertex v2 = (Vertex) t[2];
        double w0 = ((Double) t[3]).doubleValue();
        double w1 = ((Double) t[4]).doubleValue();
        double w2 = ((Double) t[5]).doubleValue();
        double[] weight_vector = blend_weight_vector(v0.weight_vector, v1.weight_vector, v2.weight_vector, w0, w1, w2);
        return weight_vector;
    }
}
