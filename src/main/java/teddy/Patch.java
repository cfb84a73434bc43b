/*
 * Holds a patch's unit length and implicit function; copy builds one child with a copied function
 * on its first call and returns that same child on later calls.
 */
package teddy;

public class Patch {	
	double unit_length =1.0;
	public ImplicitFunction iFunction;
	
	public void set(Patch patch){
		this.unit_length = patch.unit_length;
		this.iFunction = patch.iFunction;
	}
	
	Patch child= null;

	public Patch copy(){
		if(child == null){
			Patch child = new Patch();
			child.unit_length = this.unit_length;
			child.iFunction = this.iFunction.copy();
			this.child = child;
		}
		return child;
	}
}
