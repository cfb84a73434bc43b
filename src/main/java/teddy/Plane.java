package teddy;

public class Plane {

    Vertex base;
    Vector3 normal;

    public Plane(Vertex base, Vector3 normal){
	this.base = base;
	this.normal = normal;
    }

    /**
     * Where the line meets the plane; a line parallel to it gives a point at infinity.
     */
    public Vertex cross_point(Line line){
	double t = Vector3.dot_product( normal, new Vector3( line.base, base))
	    / Vector3.dot_product( normal, line.direction);
	return line.base.translate( line.direction.multiple( t));
    }
}
