/*
 * Node of a singly linked list holding one object and the next node.
 */
package teddy;

import java.io.Serializable;

// 単純なリスト構造。
class Link implements Serializable
{

	Object data;
	Link next;

	Link(Object d, Link n)
	{
		data = d;
		next = n;
	}
}
