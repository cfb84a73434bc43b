/*
 * Attaches to each triangle an ImplicitFunction fitted to nearby mesh vertices, and uses its value
 * at a point to shift that point along the polygon normal. set must have run on a polygon before
 * calculate_position reads its iFunction.
 */
package teddy;

import java.util.Enumeration;
import java.util.Vector;

public class ImplicitPatch
{

    public static void set(Polyhedron h)
    {
        for (int i = 0; i < h.n_polygons; i++)
        {
            Polygon2 polygon = h.polygons[i];
            set(polygon);
        }
    }

    /**
     * Zero knots are the neighbours of the three corners and of the three vertices facing them
     * across each edge, each added once. Each plus knot sits 0.001 along its zero knot's normal,
     * so the function rises to 1 over that distance.
     */
    public static void set(Polygon2 polygon)
    {
        Vector zeroKnots = new Vector();
        Vector plusKnots = new Vector();

        for (int i = 0; i < 3; i++)
        {
            Vertex v = polygon.get_vertex(i);
            Enumeration e = v.get_surrounding_vertices().elements();
            while (e.hasMoreElements())
            {
                Vertex u = (Vertex) e.nextElement();
                if (zeroKnots.contains(u) == false)
                {
                    zeroKnots.addElement(u);
                }
            }
        }
        for (int i = 0; i < 3; i++)
        {
            Edge edge = polygon.edges[i];
            Vertex v = edge.get_another_polygon(polygon).get_opposite_vertex(edge);

            Enumeration e = v.get_surrounding_vertices().elements();
            while (e.hasMoreElements())
            {
                Vertex u = (Vertex) e.nextElement();
                if (zeroKnots.contains(u) == false)
                {
                    zeroKnots.addElement(u);
                }
            }
        }
        for (int i = 0; i < zeroKnots.size(); i++)
        {
            Vertex v = (Vertex) zeroKnots.elementAt(i);
            Vertex pv = v.translate(v.normal.multiple(0.001));
            plusKnots.addElement(pv);
        }
        polygon.iFunction = new ImplicitFunction(zeroKnots, plusKnots);
    }



    /**
     * A vertex element returns body_vertex unchanged; an edge averages the positions computed with
     * its two polygons; any element that is neither a Vertex nor a Polygon2 is treated as an Edge.
     */
    public static Vertex calculate_position(Vertex v, Vertex body_vertex, Object body_element)
    {
        if (body_element instanceof Vertex)
        {
            return body_vertex;
        }
        else if (body_element instanceof Polygon2)
        {
            Polygon2 polygon = (Polygon2) body_element;
            return calculate_position(v, polygon);
        }
        else
        {
            Edge edge = (Edge) body_element;
            Vertex v0 = calculate_position(v, edge.left_polygon);
            Vertex v1 = calculate_position(v, edge.right_polygon);
            return Vertex.mid_point(v0, v1);
        }

    }

    /**
     * The value is scaled by 1/1000 to match the 0.001 knot offset, and v is shifted that far
     * against the polygon normal. Example: a value of 0.5 gives a shift of 0.0005.
     */
    public static Vertex calculate_position(Vertex v, Polygon2 polygon)
    {
        double height = polygon.iFunction.get_value(v);
        
        if (Double.isNaN(height)) System.out.println("height Nan");
        Vector3 dv = polygon.normal.multiple(-height / 1000);
        return v.translate(dv);
    }
}
