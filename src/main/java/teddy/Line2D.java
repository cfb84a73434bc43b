/*
 * Represents a 2D line by a base point and a normalized direction, with the intersection of two
 * lines and point-to-line distance.
 */
package teddy;

//　2Dでの直線

class Line2D
{

    Vertex2D base;
    Vector2 direction;

    /**
     * Parallel lines give a zero determinant and null. Example: base (0,0) direction (1,0) against
     * base (2,5) direction (0,1) gives det −1, t=2 and the point (2,0).
     */
    public static Vertex2D cross_point(Line2D v, Line2D u)
    {
        Vector2 v0 = v.base, v1 = v.direction;
        Vector2 u0 = u.base, u1 = u.direction;
        // v0 + tv1 = u0 + su1なる(t,s)を求める
        double a = v1.x, b = -u1.x, c = v1.y, d = -u1.y, e = u0.x - v0.x, f = u0.y - v0.y;
        double det = a * d - b * c;
        if (det == 0)
        {
            return null;
        }
        // 逆行列を使う
        double _a = d / det, _b = -b / det, _c = -c / det, _d = a / det;
        double t = _a * e + _b * f, s = _c * e + _d * f;

        double x = v0.x + v1.x * t;
        double y = v0.y + v1.y * t;
        return new Vertex2D(x, y);
    }

    Line2D(Vertex2D _base, Vector2 _direction)
    {
        base = _base;
        direction = _direction.get_normalized();
    }

    /**
     * Perpendicular distance |a(y−by) − b(x−bx)| divided by the direction's length; a zero
     * direction prints an error and returns 0.
     */
    public double distance(Vertex2D node)
    {
        double a = direction.x;
        double b = direction.y;
        double bunbo = Math.sqrt(a * a + b * b);
        double bunshi = a * (node.y - base.y) - b * (node.x - base.x); // 内積の反対を用いて外積を求める
        if (bunbo == 0)
        {
            System.out.println("Error in Line2D.distance");
            return 0;
        }
        else
        {
            return Math.abs(bunshi / bunbo);
        }

    }
}
