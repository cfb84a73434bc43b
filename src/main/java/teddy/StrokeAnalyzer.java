/*
 * Turns a hand-drawn 2D stroke of Points into Vertex2D samples spaced close to unit_length while
 * keeping its corners. For a closed loop, corners are found by recursive chord splitting on the
 * two halves between the loop's two extreme points. For an open stroke, the split runs between its
 * ends. Each stretch between consecutive corners is then resampled on its own, so corners land
 * exactly on samples. The static unit_length, margin and threshold are mutable state shared by
 * every call; getResampled_Points overwrites them through setParameters before it works. Each
 * Vertex2D's index is its position in the input, and that index is how corners select sub-paths.
 */
package teddy;

import java.awt.Point;
import java.util.Vector;

public class StrokeAnalyzer {
	
  /**
   * The default comes from Def; setParameters replaces it.
   */
  public static double unit_length = Def.NORMALIZED_STROKE_LENGTH_NEW;	
	
  // for corners
  public static double margin_for_sharp_angle = unit_length / 2;
  public static double corner_threshold = unit_length / 2;

  /**
   * Walks the corners in loop order, starting with the stretch from the last corner back to the
   * first so the loop closes. Example: corners at indices 3, 10 and 20 of a 30-point loop give the
   * stretches 20→3 (wrapping), 3→10 and 10→20.
   */
  public static Vector getResampledVertices( Vector vertices ) { // loop
    Vector corners = getCorners( vertices );
    if( corners.size() <= 1 ) { corners = getExtremes( vertices ); }
    Vector resampled = new Vector();
    int v0_index = ((Vertex2D) corners.elementAt(corners.size()-1)).index;
    for( int i=0; i<corners.size(); i++ ) {
      int v1_index = ((Vertex2D) corners.elementAt(i)).index;
      Vector sub_vertices = get_sub_vertices( vertices, v0_index, v1_index );
      Vector resampled_sub = resample( sub_vertices );
      // Drops the first sample of each stretch because it repeats the end of the previous one.
      resampled_sub.removeElementAt( 0 );
      resampled = connect_vector( resampled, resampled_sub );
      v0_index = v1_index;
    }
    return resampled;
  }

  public static Vector points_to_vertex2Ds( Vector points ) {
    Vector vertices = new Vector();
    for( int i=0; i<points.size(); i++ ) {
      vertices.addElement( new Vertex2D( (Point) points.elementAt(i), i ) );
    }
    return vertices;
  }

  /**
   * Splits the loop at the two extremes into two open paths, each without its far end vertex. The
   * result is v0, the corners from v0 to v1, then v1 and the corners from v1 back to v0, which is
   * loop order.
   */
  public static Vector getCorners(Vector vertices) {
    Vector extremes = getExtremes( vertices );
    Vertex2D v0 = (Vertex2D) extremes.elementAt(0);
    int index_v0 = v0.index;
    Vertex2D v1 = (Vertex2D) extremes.elementAt(1);
    int index_v1 = v1.index;
    // v0-v1
    Vector vertices_v0_to_v1 = new Vector();
    for( int i=index_v0; i!=index_v1; i++ ) {
      vertices_v0_to_v1.addElement( vertices.elementAt( i ) );
      // Setting i to -1 lets i++ wrap around to 0, so a path may cross the end of the list.
      if( i+1 == vertices.size() ) { i = -1; }
    }
    // v1-v0
    Vector vertices_v1_to_v0 = new Vector();
    for( int i=index_v1; i!=index_v0; i++ ) {
      vertices_v1_to_v0.addElement( vertices.elementAt( i ) );
      if( i+1 == vertices.size() ) { i = -1; }
    }

    Vector corners_v0_to_v1 = get_corners_sub( vertices_v0_to_v1 );
    Vector corners_v1_to_v0 = get_corners_sub( vertices_v1_to_v0 );
    Vector corners = new Vector();
    corners.addElement( v0 );
    for( int i=0; i<corners_v0_to_v1.size(); i++ ) {
      corners.addElement( corners_v0_to_v1.elementAt(i) );
    }
    corners.addElement( v1 );
    for( int i=0; i<corners_v1_to_v0.size(); i++ ) {
      corners.addElement( corners_v1_to_v0.elementAt(i) );
    }

    return corners;
  }

  /**
   * Walks from v in direction step (±1), wrapping around the loop and adding up segment lengths
   * until the total passes margin. It then interpolates inside the last segment. Example: margin 5
   * with segments of 3 and 4 gives d = 7 and t = 2/4 = 0.5, measured from the current vertex back
   * toward prev.
   */
  public static Vertex2D get_next_vertex_with_margin( Vector vertices,
						  Vertex2D v,
						  double margin,
						  int step ) {

    double d = 0; // distance walked from v
    int index = v.index;
    Vertex2D prev_vertex = v;
    Vertex2D vertex = v;

    while( true ) {

      index += step;
      if( index == vertices.size() ) { index = 0; }
      else if( index == -1 ) { index = vertices.size()-1; }
      vertex = (Vertex2D) vertices.elementAt( index );

      d += Vertex2D.distance( prev_vertex, vertex );
      if( d > margin ) {

	double t = (d-margin) / Vertex2D.distance( prev_vertex, vertex );
	return Vertex2D.interporate( vertex, prev_vertex, t );
      }
      prev_vertex = vertex;
    }
  }

  /**
   * Appends to main in place and returns that same vector.
   */
  public static Vector connect_vector( Vector main, Vector sub ) {
    for( int i=0; i<sub.size(); i++ ) {
      main.addElement( sub.elementAt(i) );
    }
    return main;
  }

  /**
   * The first stretch keeps its start sample, which is the stroke's first point; later stretches
   * drop theirs because it repeats the previous end.
   */
  public static Vector getResampledVertices_noLoop( Vector vertices ) { // not loop
    Vector corners = getCorners_noLoop( vertices );
    Vector resampled = new Vector();
    int v0_index = ((Vertex2D) corners.elementAt(0)).index;
    for( int i=1; i<corners.size(); i++ ) {
      int v1_index = ((Vertex2D) corners.elementAt(i)).index;
      Vector sub_vertices = get_sub_vertices( vertices, v0_index, v1_index );
      Vector resampled_sub = resample( sub_vertices );
      if( i != 1 ) { resampled_sub.removeElementAt( 0 ); }
      resampled = connect_vector( resampled, resampled_sub );
      v0_index = v1_index;
    }
    return resampled;
  }

  /**
   * Includes the closing segment from the last vertex back to the first.
   */
  public static double getLoopLength( Vector stroke ) {
    double length = 0;
    Vertex2D prev = (Vertex2D) stroke.elementAt( stroke.size()-1 );
    for( int i=0; i<stroke.size(); i++ ) {
      Vertex2D next = (Vertex2D) stroke.elementAt( i );
      length += Vertex2D.distance( prev, next );
      prev = next;
    }
    return length;
  }

  /**
   * Uses n = round(l / unit_length) equal steps of l / n. It emits v0, then n-1 interpolated
   * interior points, then v1. Example: l = 25 and unit_length = 10 give n = 3 and a step of 8.33,
   * so samples fall at 8.33 and 16.67 before v1. With n ≤ 1, only the two ends are returned.
   */
  public static Vector resample( Vector vertices ) {

    Vertex2D v0 = (Vertex2D) vertices.elementAt(0);
    Vertex2D v1 = (Vertex2D) vertices.elementAt( vertices.size()-1 );

    Vector resampled = new Vector();
    resampled.addElement( v0 );

    double l = length( vertices );
    int n = (int) (l / unit_length + 0.5);
    if( n <= 1 ) {
      resampled.addElement( v1 );
      return resampled;
    }

    double unit = l / n;
    double total = 0;
    double prev_total = 0;
    Vertex2D prev = v0;
    double next_spot = unit;
    int count = 0;

    for( int index=1; true; index++ ) {
      Vertex2D next = (Vertex2D) vertices.elementAt( index );
      total += Vertex2D.distance( prev, next );

      // A long input segment can hold several sample spots, so this repeats within it.
      while( total >= next_spot ) {
      	Vertex2D new_vertex = Vertex2D.interporate( prev, next, (next_spot - prev_total) / (total - prev_total) );
	resampled.addElement( new_vertex );
	next_spot += unit;

	// Stops after the n-1 interior points; the exact end vertex v1 is then appended instead of an
	// interpolated point.
	if( ++count == n-1 ) {
	  break;
	}
      }

      // last
      if( count == n-1 ) {
      	resampled.addElement( v1 );
      	break;
      }

      prev = next;
      prev_total = total;
    }
    return resampled;
  }

  public static Vertex2D get_center( Vector vertices ) {
      Vertex2D center = new Vertex2D();
      for( int i=0; i<vertices.size(); i++ ) {
	  center.add_self( (Vertex2D) vertices.elementAt(i) );
      }
      // The result is the plain average of the positions.
      center.multiple_self( 1.0/vertices.size() );
      return center;
  }

    /**
     * Returns the stroke's two ends with the interior corners between them.
     */
    public static Vector getCorners_noLoop( Vector vertices ) {
	Vector middle_corners = get_corners_sub( vertices );
	Vector corners = new Vector();
	corners.addElement( vertices.elementAt(0) );
	corners = connect_vector( corners, middle_corners );
	corners.addElement( vertices.elementAt( vertices.size()-1 ) );
	return corners;
    }

  // -- filters

  public static Vector getResampled_Points( Vector stroke, double l, boolean loop ) {
      setParameters( l );
      Vector vertices = points_to_vertex2Ds( stroke );
      if( loop ) {
	  return getResampledVertices( vertices );
      } else {
	  return getResampledVertices_noLoop( vertices );
      }
  }

  /**
   * For a loop, the closing segment back to the first point is added.
   */
  public static double getLength_Points( Vector stroke, boolean loop ) {
      double length = 0;
      Point prev = (Point) stroke.elementAt(0);
      for( int i=1; i<stroke.size(); i++ ) {
	 Point next = (Point) stroke.elementAt(i);
	 length += Vector2.distance( prev, next );
	 prev = next;
      }
      if( loop ) {
	  Point next = (Point) stroke.elementAt(0);
	  length += Vector2.distance( prev, next );
      }
      return length;
  }

  /**
   * Both end indices are included, and the walk wraps past the end of the list. Equal indices
   * yield just that single vertex.
   */
  public static Vector get_sub_vertices( Vector vertices, int index_v0, int index_v1 ) {
    // v0-v1
    Vector vertices_v0_to_v1 = new Vector();
    for( int i=index_v0; i!=index_v1; i++ ) {
      vertices_v0_to_v1.addElement( vertices.elementAt( i ) );
      if( i+1 == vertices.size() ) { i = -1; }
    }
    vertices_v0_to_v1.addElement( vertices.elementAt( index_v1 ) );
    return vertices_v0_to_v1;
  }

  public static void setParameters( double l ) {
      unit_length = l;
      margin_for_sharp_angle = l;
      corner_threshold = l / 2;
  }

  /**
   * For each corner, it compares the direction from a point margin_for_sharp_angle behind to the
   * corner with the direction from the corner to a point the same distance ahead. The corner is
   * kept when get_cos is below 0.5, which for a cosine means a turn of more than 60 degrees.
   */
  public static Vector getSharpCorners( Vector vertices ) {

    Vector corners = getCorners( vertices );
    Vector sharp_corners = new Vector();

    for( int i=0; i<corners.size(); i++ ) {

      // calc_angle
      Vertex2D v = (Vertex2D) corners.elementAt( i );
      Vertex2D v0 = get_next_vertex_with_margin( vertices, v, margin_for_sharp_angle, -1 );
      Vertex2D v1 = get_next_vertex_with_margin( vertices, v, margin_for_sharp_angle, 1 );
      Vector2 p = new Vector2( v0, v );
      Vector2 q = new Vector2( v, v1 );
      double cos = p.get_cos( q );
      if( cos < 0.5 ) {
	sharp_corners.addElement( v );
      }
    }
    return sharp_corners;
  }

  /**
   * v0 is the vertex farthest from the centroid and v1 the one farthest from v0. The strict
   * comparison keeps the first vertex on ties; when all vertices coincide, v0 is the first and v1
   * the last.
   */
  public static Vector getExtremes( Vector vertices ) {

    Vertex2D center = get_center( vertices );
    Vertex2D v0 = (Vertex2D) vertices.firstElement();
    int index_v0 = 0;
    double max = 0;
    for( int i=0; i<vertices.size(); i++ ) {
      Vertex2D v = (Vertex2D) vertices.elementAt( i );

      double d = Vertex2D.distance( center, v );
      if( d > max ) {
	v0 = v;
	max = d;
	index_v0 = i;
      }
    }

    Vertex2D v1 = (Vertex2D) vertices.lastElement();
    max = 0;
    int index_v1 = 0;
    for( int i=0; i<vertices.size(); i++ ) {
      Vertex2D v = (Vertex2D) vertices.elementAt( i );
      double d = Vertex2D.distance( v0, v );
      if( d > max ) {
	v1 = v;
	max = d;
	index_v1 = i;
      }
    }

    Vector extremes = new Vector();
    extremes.addElement( v0 );
    extremes.addElement( v1 );
    
    return extremes;
  }

  /**
   * Recursive split: the vertex farthest from the v0-v1 chord becomes a corner if it lies beyond
   * corner_threshold, and both halves, which share it, are searched again. End points are never
   * returned, and a path that ends where it starts, or an empty one, yields no corners.
   */
  public static Vector get_corners_sub(Vector vertices) {

    if( vertices.isEmpty() ) { return new Vector(); }

    Vertex2D v0 = (Vertex2D) vertices.elementAt(0);
    Vertex2D v1 = (Vertex2D) vertices.elementAt( vertices.size()-1 );

    if( v0.same_position( v1 ) ) { return new Vector(); }
    
    Line2D line = new Line2D( v0, new Vector2( v0, v1 ) );

    Vertex2D cv = null;
    // Only points strictly farther than corner_threshold qualify. For example, with
    // setParameters(10) the threshold is 5, so a point 6 from the chord becomes a corner. The
    // absolute value is taken because the line distance can be negative depending on the side.
    double max = StrokeAnalyzer.corner_threshold;
    int index_cv = -1;
    for( int i=0; i<vertices.size(); i++ ) {
      Vertex2D v = (Vertex2D) vertices.elementAt( i );
      double d = Math.abs(line.distance( v ));
      if( d > max ) {
	cv = v;
	max = d;
	index_cv = i;
      }
    }

    if( cv == null ) { return new Vector(); }

    // v0---cv
    Vector vertices0 = new Vector();
    for( int i=0; i<=index_cv; i++ ) {
      vertices0.addElement( vertices.elementAt(i) );
    }
    Vector corners0 = get_corners_sub( vertices0 );

    // cv---v1
    Vector vertices1 = new Vector();
    for( int i=index_cv; i<vertices.size(); i++ ) {
      vertices1.addElement( vertices.elementAt(i) );
    }
    Vector corners1 = get_corners_sub( vertices1 );

    Vector corners = new Vector();
    for( int i=0; i<corners0.size(); i++ ) {
      corners.addElement( corners0.elementAt(i) );
    }
    corners.addElement( cv );
    for( int i=0; i<corners1.size(); i++ ) {
      corners.addElement( corners1.elementAt(i) );
    }
    return corners;
  }

  /**
   * Open polyline length with no closing segment; it is 0 for zero or one vertex.
   */
  public static double length( Vector vertices ) {
    double l = 0;
    for( int i=0; i<vertices.size()-1; i++ ) {
      Vertex2D v0 = (Vertex2D) vertices.elementAt(i);
      Vertex2D v1 = (Vertex2D) vertices.elementAt(i+1);
      l += Vertex2D.distance( v0, v1 );
    }
    return l;
  }
}
