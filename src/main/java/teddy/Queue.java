package teddy;

/**
 * First in, first out: append at the tail, dequeue from the head.
 */
public class Queue extends LinkedList {

    public Object dequeue(){
	Object data = first.data;
	first = first.next;
	if( first == null) last = null;
	size--;
	return data;
    }
}
