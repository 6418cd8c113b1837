/*
 * One link of a LinkedNodeList ring; the list reads and rewrites next, prev and value directly.
 */
package prirono.collection.util;

/** 
 * node of a LinkedNodeList
 */
public final class ListNode
{
	public									ListNode(Object v)
	{
		value = v;
	}
	
	
	ListNode						next;
	ListNode						prev;
	Object						value;
}
