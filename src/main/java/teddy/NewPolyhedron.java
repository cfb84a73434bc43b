/*
 * Builds polyhedra from temporary polygons: callers append triangles or quads to tmp_polygons, by
 * coordinates or by vertices, and postprocess_no_normalize then builds the mesh from them. The
 * stroke constructor averages the stroke points into a centroid. For each pair of consecutive
 * points it sweeps a band of faces pulled toward that centroid by a cosine and lifted by half a
 * sine.
 */
package teddy;

import java.util.Enumeration;

class NewPolyhedron extends Polyhedron {
    public void add_temp_polygon(double x0,double y0,double z0,double x1,double y1,double z1,double x2,double y2,double z2) {
	tmp_polygons.append(new TmpPolygon(get_vertex(x0,y0,z0),get_vertex(x1,y1,z1),get_vertex(x2,y2,z2)));
    }
    public void add_temp_polygon(double x0,double y0,double z0,double x1,double y1,double z1,double x2,double y2,double z2,double x3,double y3,double z3) {
	tmp_polygons.append(new TmpPolygon(get_vertex(x0,y0,z0),get_vertex(x1,y1,z1),get_vertex(x2,y2,z2),get_vertex(x3,y3,z3)));
    }
    /**
     * Starts with all four lists empty, so polygons can be added and generate_polygons called
     * later.
     */
    NewPolyhedron() {
	tmp_polygons=new LinkedList();
	_vertices   =new LinkedList();
	_edges      =new LinkedList();
	_polygons   =new LinkedList();
    }
    // Builds a closed surface by sweeping each stroke segment around the stroke's centroid.
    NewPolyhedron(LinkedList stroke) {
	tmp_polygons=new LinkedList();
	_vertices   =new LinkedList();
	_edges      =new LinkedList();
	_polygons   =new LinkedList();

	Enumeration e=stroke.elements();
	// The centroid is the plain average of the stroke points, used as the axis each segment is
	// scaled toward.
	Vertex2D center=new Vertex2D(0.0,0.0);
	for(;e.hasMoreElements();) {
	    Vertex2D p=(Vertex2D)e.nextElement();
	    center.x+=p.x;
	    center.y+=p.y;
	}
	center.x/=stroke.size();
	center.y/=stroke.size();
	
	e=stroke.elements();
	Vertex2D prev=(Vertex2D)e.nextElement();
	// With steps=4 each segment gets 8 bands, spanning angles from -90 to +90 degrees in 22.5
	// degree steps.
	int steps=4;
	for(;e.hasMoreElements();) {
	    Vertex2D next=(Vertex2D)e.nextElement();
	    
	    double x0=prev.x;
	    double y0=prev.y;
	    double x1=next.x;
	    double y1=next.y;
	    
	    // For i=-4 the angle is -pi/2, so r0=0 and h0=-0.5 and the lower ring shrinks to the
	    // centroid, giving a triangle. For i=3, r1=0 and h1=0.5 close the top the same way; every
	    // other band is a quad.
	    for(int i=-steps;i<steps;i++) {
		double r0=Math.cos(Math.PI*i/steps/2);
		double h0=Math.sin(Math.PI*i/steps/2)/2.0;
		double r1=Math.cos(Math.PI*(i+1)/steps/2);
		double h1=Math.sin(Math.PI*(i+1)/steps/2)/2.0;
		
		// The stroke's y becomes the z coordinate, while the height h is placed in y.
		double xx0=center.x+(x0-center.x)*r0;
		double yy0=center.y+(y0-center.y)*r0;
		double xx1=center.x+(x1-center.x)*r0;
		double yy1=center.y+(y1-center.y)*r0;
		
		double xx2=center.x+(x1-center.x)*r1;
		double yy2=center.y+(y1-center.y)*r1;
		double xx3=center.x+(x0-center.x)*r1;
		double yy3=center.y+(y0-center.y)*r1;
		
		if(i==-steps) {
		    tmp_polygons.append(new TmpPolygon(get_vertex(center.x,h0,center.y),get_vertex(xx3,h1,yy3),get_vertex(xx2,h1,yy2)));
		} else if(i==steps-1) {
		    tmp_polygons.append(new TmpPolygon(get_vertex(xx1,h0,yy1),get_vertex(xx0,h0,yy0),get_vertex(center.x,h1,center.y)));
		} else {
		    tmp_polygons.append(new TmpPolygon(get_vertex(xx3,h1,yy3),get_vertex(xx2,h1,yy2),get_vertex(xx1,h0,yy1),get_vertex(xx0,h0,yy0)));
		}
	    }
	    
	    prev=next;
	}
	
	postprocess_no_normalize();
    }
    public void generate_polygons() {
	postprocess_no_normalize();
    }


    public void add_tmp_polygon(Vertex v0,Vertex v1,Vertex v2) {
	tmp_polygons.append(new TmpPolygon(v0,v1,v2));
    }
}
