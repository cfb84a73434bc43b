package teddy;

/**
 * Three or four corners, counter-clockwise seen from outside, held until postprocess.
 */
class TmpPolygon {

    Vertex[] vertices;

    TmpPolygon(Vertex v0, Vertex v1, Vertex v2){
	vertices = new Vertex[]{ v0, v1, v2};
    }

    TmpPolygon(Vertex v0, Vertex v1, Vertex v2, Vertex v3){
	vertices = new Vertex[]{ v0, v1, v2, v3};
    }
}
