/*
 * A singly linked list keeping head, tail and a count, so append and size take constant time.
 * Membership and removal compare by identity (==), not equals, and elements() walks the live links
 * from the head.
 */
package teddy;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * The project's own list on Link nodes. Appends at the tail.
 */
public class LinkedList implements Serializable {

    Link first;
    Link last;
    int size;

    public void append(Object o){
	Link link = new Link( o, null);
	if( last == null) first = link;
	else last.next = link;
	last = link;
	size++;
    }

    public Object head(){
	if( first == null) return null;
	return first.data;
    }

    public int size(){
	return size;
    }

    public boolean contains(Object o){
	for(Link link=first; link!=null; link=link.next){
	    if( link.data == o) return true;
	}
	return false;
    }

    /**
     * Removes the first node holding o; returns false when there is none.
     */
    public boolean remove(Object o){
	Link prev = null;
	for(Link link=first; link!=null; link=link.next){
	    if( link.data == o){
		if( prev == null) first = link.next;
		else prev.next = link.next;
		// Removing the tail moves last back to the previous node, or to null when the list
		// empties, so append keeps linking at the right place.
		if( last == link) last = prev;
		size--;
		return true;
	    }
	    prev = link;
	}
	return false;
    }

    public Enumeration elements(){
	return new ListEnumeration( first);
    }

    static class ListEnumeration implements Enumeration {
	Link link;

	ListEnumeration(Link link){
	    this.link = link;
	}

	public boolean hasMoreElements(){
	    return link != null;
	}

	/**
	 * Calling this after hasMoreElements returns false throws NullPointerException.
	 */
	public Object nextElement(){
	    Object data = link.data;
	    link = link.next;
	    return data;
	}
    }
}
