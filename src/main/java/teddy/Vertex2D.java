/*
 * A Vector2 stroke point that carries its index in the stroke, with distance, interpolation and
 * in-place add and scale.
 */
package teddy;

import java.awt.Point;

public class Vertex2D extends Vector2 {

    // position in the stroke
    public int index;

    public Vertex2D(){
    }

    public Vertex2D(double x, double y){
	super( x, y);
    }

    public Vertex2D(Point p, int index){
	super( p.x, p.y);
	this.index = index;
    }

    public static double distance(Vertex2D a, Vertex2D b){
	double dx = b.x - a.x;
	double dy = b.y - a.y;
	return Math.sqrt( dx*dx + dy*dy);
    }

    // a + (b-a)t
    public static Vertex2D interporate(Vertex2D a, Vertex2D b, double t){
	return new Vertex2D( a.x + (b.x - a.x)*t, a.y + (b.y - a.y)*t);
    }

    public void add_self(Vertex2D v){
	x += v.x;
	y += v.y;
    }

    public void multiple_self(double s){
	x *= s;
	y *= s;
    }

    /**
     * Compares doubles exactly, so points built from the same whole-pixel coordinates match while
     * computed ones may not.
     */
    public boolean same_position(Vertex2D v){
	return x == v.x && y == v.y;
    }
}
