/*
 * Records one path vertex with the edge and polygon it lies on; each setter fills only its own
 * pair and returns this for chaining, and on_main_edge tells which pair was set by testing
 * main_edge for null.
 */
package teddy;

class PathElement{

		Vertex vertex;
		Edge main_edge;
		Edge sub_edge;
		Polygon2 main_polygon;
		Polygon2 sub_polygon;

		public boolean on_main_edge(){
			if(main_edge == null){
				return false;
			}else{
				return true;
			}
		}

		public PathElement set_main_edge(Vertex vertex, Edge main_edge, Polygon2 sub_polygon){
			this.vertex =vertex;
			this.main_edge = main_edge;
			this.sub_polygon = sub_polygon;
			return this;
		}
		
		public PathElement set_sub_edge(Vertex vertex, Edge sub_edge, Polygon2 main_polygon){
			this.vertex =vertex;
			this.sub_edge = sub_edge;
			this.main_polygon = main_polygon;
			return this;
		}
}
