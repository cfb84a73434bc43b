/*
 * Holds a 2D vector of doubles with its length, the cosine between two vectors and a normalized
 * copy; Vertex2D extends it for stroke points.
 */
package teddy;

import java.awt.Point;

public class Vector2 {

    public double x, y;

    public Vector2(){
    }

    public Vector2(double x, double y){
	this.x = x;
	this.y = y;
    }

    // to - from
    public Vector2(Vertex2D from, Vertex2D to){
	x = to.x - from.x;
	y = to.y - from.y;
    }

    public static double distance(Point p, Point q){
	double dx = q.x - p.x;
	double dy = q.y - p.y;
	return Math.sqrt( dx*dx + dy*dy);
    }

    public double length(){
	return Math.sqrt( x*x + y*y);
    }

    /**
     * Takes the dot product over the product of the lengths; for example, (1,0) against (1,1)
     * gives 1/√2 ≈ 0.707.
     */
    public double get_cos(Vector2 v){
	return (x*v.x + y*v.y) / (length() * v.length());
    }

    public Vector2 get_normalized(){
	double l = length();
	return new Vector2( x/l, y/l);
    }
}
