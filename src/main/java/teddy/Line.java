/*
 * Represents a 3D line as a base point and a direction, with plane intersection,
 * foot-of-perpendicular and distance queries.
 */
package teddy;

public class Line
{

    public Vertex base;
    public Vector3 direction;

    /**
     * Intersects the polygon's plane, then keeps the point only if the normal-signed cross
     * products for all three edges share one sign; mixed signs give null.
     */
    public Vertex get_intersection(Polygon2 polygon)
    {
        Plane plane = new Plane(polygon.get_vertex(0), polygon.normal);
        Vertex p = plane.cross_point(this);
        
        int count = 0;
        
        for (int i = 0 ; i < 3 ; i++) {
            Vertex v0 = polygon.get_vertex(i);
            Vertex v1 = polygon.get_vertex(i+1);
            Vector3 vec0 = new Vector3(v0, v1);
            Vector3 vec1 = new Vector3(v0, p);
            if (Vector3.dot_product(polygon.normal, Vector3.cross_product(vec0, vec1)) < 0) count++;
            else count--;
        }
        if (count == 3 || count == -3) return p;
        else return null;
    }

    Line()
    {
        base = new Vertex();
        direction = new Vector3();
    }

    public Line(Vertex _base, Vector3 _direction)
    {
        base = _base;
        direction = _direction;
        direction.normalize();
    }

    /**
     * t = (v − base)·direction. This and distance rely on direction having length 1, which the
     * two-argument constructor ensures by normalizing.
     */
    public Vertex get_foot(Vertex v)
    {
        double t = v.add(base.reverse()).dot_product(direction);
        return base.shift(direction.multiple(t));
    }

    public double distance(Vertex v)
    {
        return Vector3.cross_product(direction, new Vector3(base, v)).length();
    }

}
