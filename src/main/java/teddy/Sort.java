/*
 * Sorts objects in ascending order of matching Double keys by running a recursive quicksort over
 * [object, key] pairs.
 */
package teddy;

import java.util.Vector;

public class Sort {

  /**
   * values must hold a Double for each index of objects.
   */
  public static Vector sort( Vector objects, Vector values ) {
    Vector pairs = new Vector();
    for( int i=0; i<objects.size(); i++ ) {
      Object[] pair = { objects.elementAt(i),
			values.elementAt(i) };
      pairs.addElement( pair );
    }
    pairs = sort( pairs );
    Vector result = new Vector();
    for( int i=0; i<pairs.size(); i++ ) {
      Object[] pair = (Object[]) pairs.elementAt(i);
      result.addElement( pair[0] );
    }
    return result;
  }
  
  /**
   * The first pair is the pivot. Keys equal to it go to the smaller side and so end up before it,
   * which means ties do not keep their input order.
   */
  public static Vector sort( Vector pairs ) {

    if( pairs.size() < 2 ) return pairs;

    Object[] pivot_pair = (Object[]) pairs.elementAt(0);
    double pivot = ((Double) pivot_pair[1]).doubleValue();

    Vector smaller = new Vector();
    Vector larger = new Vector();

    for( int i=1; i<pairs.size(); i++ ) {
      Object[] pair = (Object[]) pairs.elementAt(i);
      if( ((Double) pair[1]).doubleValue() > pivot ) {
	larger.addElement( pair );
      } else {
	smaller.addElement( pair );
      }
    }
    smaller = sort( smaller );
    larger = sort( larger );

    // The sorted smaller vector is reused and extended in place as the result.
    Vector result = smaller;
    result.addElement( pivot_pair );
    result = Util.connectVector( result, larger );

    return result;
  }
}
