/*
 * Holds a 3D vector of doubles. Most operations return a new Vector3, while the _self methods and
 * normalize change this one in place. The static forms forward to the instance methods. Vertex
 * extends this class, which lets interporate return a Vertex.
 */
package teddy;

public class Vector3 {

    public double x, y, z;

    public Vector3(){
    }

    public Vector3(double x, double y, double z){
	this.x = x;
	this.y = y;
	this.z = z;
    }

    public Vector3(Vector3 v){
	x = v.x;
	y = v.y;
	z = v.z;
    }

    // to - from
    public Vector3(Vector3 from, Vector3 to){
	x = to.x - from.x;
	y = to.y - from.y;
	z = to.z - from.z;
    }

    public Vector3 add(Vector3 v){
	return new Vector3( x + v.x, y + v.y, z + v.z);
    }

    public static Vector3 add(Vector3 a, Vector3 b){
	return a.add( b);
    }

    public void add_self(Vector3 v){
	x += v.x;
	y += v.y;
	z += v.z;
    }

    public Vector3 subtract(Vector3 v){
	return new Vector3( x - v.x, y - v.y, z - v.z);
    }

    public static Vector3 subtract(Vector3 a, Vector3 b){
	return a.subtract( b);
    }

    public Vector3 multiple(double s){
	return new Vector3( x*s, y*s, z*s);
    }

    public static Vector3 multiply(Vector3 v, double s){
	return v.multiple( s);
    }

    public void multiple_self(double s){
	x *= s;
	y *= s;
	z *= s;
    }

    public double dot_product(Vector3 v){
	return x*v.x + y*v.y + z*v.z;
    }

    public static double dot_product(Vector3 a, Vector3 b){
	return a.dot_product( b);
    }

    /**
     * Right-handed, so cross_product((1,0,0),(0,1,0)) is (0,0,1); its length is twice the area of
     * the triangle on a and b, which EditTest.area relies on.
     */
    public static Vector3 cross_product(Vector3 a, Vector3 b){
	return new Vector3( a.y*b.z - a.z*b.y, a.z*b.x - a.x*b.z, a.x*b.y - a.y*b.x);
    }

    public double length(){
	return Math.sqrt( x*x + y*y + z*z);
    }

    public double cos(Vector3 v){
	return dot_product( v) / (length() * v.length());
    }

    public static double cos(Vector3 a, Vector3 b){
	return a.cos( b);
    }

    // in place
    public void normalize(){
	// Scales by 1/length so the result has length 1; for example, (3,4,0) becomes (0.6,0.8,0).
	multiple_self( 1.0 / length());
    }

    public void normalize_self(){
	normalize();
    }

    public Vector3 get_normalized(){
	return multiple( 1.0 / length());
    }

    // radians, 0 to pi
    public double get_relative_angle(Vector3 v){
	double cos = cos( v);
	// Clamping keeps rounding, such as a cos of 1.0000000002 for parallel vectors, from making
	// acos return NaN.
	return Math.acos( Math.max( -1, Math.min( 1, cos)));
    }

    public static double distance(Vector3 a, Vector3 b){
	double dx = b.x - a.x;
	double dy = b.y - a.y;
	double dz = b.z - a.z;
	return Math.sqrt( dx*dx + dy*dy + dz*dz);
    }

    // a + (b-a)t
    public static Vertex interporate(Vector3 a, Vector3 b, double t){
	// t=0 gives a, t=1 gives b and t=0.5 the midpoint, as Vertex.mid_point uses it; a t outside
	// 0..1 extrapolates.
	return new Vertex( a.x + (b.x - a.x)*t, a.y + (b.y - a.y)*t, a.z + (b.z - a.z)*t);
    }
}
