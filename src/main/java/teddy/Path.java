/*
 * Ordered list of PathElement entries, each a vertex tagged with either a main edge and sub
 * polygon or a sub edge and main polygon.
 */
package teddy;

import java.util.Vector;

class Path extends Vector{
	public void add_sub_edge(Vertex vertex, Edge sub_edge, Polygon2 main_polygon){
		addElement(new PathElement().set_sub_edge(vertex, sub_edge, main_polygon));
	}

	public void add_main_edge(Vertex vertex, Edge main_edge, Polygon2 sub_polygon){
		addElement(new PathElement().set_main_edge(vertex, main_edge, sub_polygon));
	}

	public boolean on_main_edge(int i){
		return ((PathElement)elementAt(i)).on_main_edge();
	}
	
	public Vertex getVertex(int i){
		// The index is reduced by Util.mod against size() before lookup.
		return ((PathElement)elementAt(Util.mod(i, size()))).vertex;
	}
	
	/**
	 * The new path shares the same element objects rather than copies.
	 */
	public Path duplicate(){
		Path path = new Path();
		for(int i=0; i<size(); i++){
			path.addElement(elementAt(i));
		}
		return path;
	}

}
