package teddy;

import java.awt.Point;
import java.util.Vector;

public class Extrusion {

    /**
     * Cuts the loop in, removes its patch and sweeps the base loop along the screen stroke mapped
     * into the plane through the base's centre that holds the base normal and faces the viewer,
     * tapering to the stroke's end. The rim gets a new sharp Seam; the path along it is returned.
     */
    public static SurfacePath extrude(Polyhedron h, SurfacePath surfacePath, Vector stroke, CameraInterface camera){
	Object[] result = Pop.remesh( h, surfacePath);
	Vector boundary_edges = (Vector)result[0];
	Vector patch_polygons = (Vector)result[1];

	// the base normal: the removed patch's area-weighted normal; the rings' spacing: its mean edge
	Vector3 normal = new Vector3();
	double unit = 0;
	for(int i=0; i<patch_polygons.size(); i++){
	    Polygon2 polygon = (Polygon2)patch_polygons.elementAt(i);
	    for(int k=0; k<3; k++) unit += polygon.edges[k].length() / (3 * patch_polygons.size());
	    normal.add_self( Vector3.cross_product( new Vector3( polygon.get_vertex(0), polygon.get_vertex(1)),
						    new Vector3( polygon.get_vertex(0), polygon.get_vertex(2))));
	}
	normal.normalize_self();
	Patch patch = new Patch();
	patch.unit_length = ((Polygon2)patch_polygons.elementAt(0)).patch.unit_length;
	for(int i=0; i<patch_polygons.size(); i++){
	    h.remove( (Polygon2)patch_polygons.elementAt(i));
	}

	int n = boundary_edges.size();
	Vertex[] rim = new Vertex[n];
	Vertex center = new Vertex();
	for(int i=0; i<n; i++){
	    Edge edge = (Edge)boundary_edges.elementAt(i);
	    rim[i] = edge.start;
	    center.add_self( edge.start);
	}
	center.multiple_self( 1.0 / n);

	// the stroke in 3D, from the base's centre; points behind the base are dropped
	Vector3 view = camera.get_line( (Point)stroke.elementAt(0)).direction;
	Vector3 facing = view.subtract( normal.multiple( view.dot_product( normal)));
	Plane plane = new Plane( center, facing);
	Vector spine = new Vector();
	spine.addElement( center);
	for(int i=0; i<stroke.size(); i++){
	    Vertex p = plane.cross_point( camera.get_line( (Point)stroke.elementAt(i)));
	    if( normal.dot_product( new Vector3( center, p)) > 0) spine.addElement( p);
	}
	double[] arc = new double[spine.size()];
	for(int i=1; i<spine.size(); i++){
	    arc[i] = arc[i-1] + Vector3.distance( (Vertex)spine.elementAt(i-1), (Vertex)spine.elementAt(i));
	}
	double length = arc[spine.size()-1];
	int steps = Math.max( 2, (int)(length / unit + 0.5));

	// rings along the spine, each the base turned to the spine's direction and shrunk toward the tip
	Vertex[] prev = rim;
	for(int k=1; k<steps; k++){
	    double s = length * k / steps;
	    int i = 1;
	    while( arc[i] < s) i++;
	    Vertex v0 = (Vertex)spine.elementAt(i-1);
	    Vertex v1 = (Vertex)spine.elementAt(i);
	    Vertex q = Vector3.interporate( v0, v1, (s - arc[i-1]) / (arc[i] - arc[i-1]));
	    Vector3 tangent = new Vector3( v0, v1).get_normalized();
	    Vertex[] ring = new Vertex[n];
	    for(int j=0; j<n; j++){
		Vector3 r = rotate( new Vector3( center, rim[j]), normal, tangent).multiple( 1 - 1.0 * k / steps);
		ring[j] = q.translate( r);
		h.append( ring[j]);
	    }
	    join( prev, ring, patch);
	    prev = ring;
	}
	Vertex tip = new Vertex( (Vertex)spine.lastElement());
	h.append( tip);
	for(int j=0; j<n; j++){
	    Pop.add_polygon( prev[(j+1)%n], prev[j], tip, patch);
	}

	Seam seam = new Seam();
	for(int i=0; i<n; i++){
	    Edge edge = (Edge)boundary_edges.elementAt(i);
	    edge.seam = seam;
	    edge.sharp = true;
	}
	h.set_parameters();
	SurfacePath path = new SurfacePath( boundary_edges);
	path.seam = seam;
	return path;
    }

    // the band between two rings, on the right of the first one's run
    static void join(Vertex[] ring0, Vertex[] ring1, Patch patch){
	int n = ring0.length;
	for(int j=0; j<n; j++){
	    Pop.add_polygon( ring0[(j+1)%n], ring0[j], ring1[j], patch);
	    Pop.add_polygon( ring0[(j+1)%n], ring1[j], ring1[(j+1)%n], patch);
	}
    }

    // v turned by the rotation that takes unit vector a to unit vector b
    static Vector3 rotate(Vector3 v, Vector3 a, Vector3 b){
	Vector3 axis = Vector3.cross_product( a, b);
	double sin = axis.length();
	double cos = a.dot_product( b);
	if( sin == 0) return v;
	axis.multiple_self( 1 / sin);
	// Rodrigues' formula
	Vector3 result = v.multiple( cos);
	result.add_self( Vector3.cross_product( axis, v).multiple( sin));
	result.add_self( axis.multiple( axis.dot_product( v) * (1 - cos)));
	return result;
    }
}
