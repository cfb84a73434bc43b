package teddy;

import java.util.Vector;

public class Util {

    /**
     * Never negative: mod(-1, n) is n-1.
     */
    public static int mod(int i, int n){
	int m = i % n;
	if( m < 0) m += n;
	return m;
    }

    /**
     * Returns a new vector holding a's elements, then b's.
     */
    public static Vector connectVector(Vector a, Vector b){
	Vector result = duplicateVector( a);
	for(int i=0; i<b.size(); i++){
	    result.addElement( b.elementAt(i));
	}
	return result;
    }

    // shallow copy
    public static Vector duplicateVector(Vector v){
	Vector result = new Vector();
	for(int i=0; i<v.size(); i++){
	    result.addElement( v.elementAt(i));
	}
	return result;
    }

    public static Vector reverseVector(Vector v){
	Vector result = new Vector();
	for(int i=v.size()-1; i>=0; i--){
	    result.addElement( v.elementAt(i));
	}
	return result;
    }
}
