/*
 * Orders Nodes by ascending priority, using the difference of their getPriority values.
 */
package prirono;

import prirono.collection.util.KeyComparator;

public class PriorityComparator2 implements KeyComparator
{

	@Override
	public int compare(Object o, Object o1) {
		Node first = (Node)o;
		Node second = (Node)o1;
		return first.getPriority() - second.getPriority();
	}
	
	PriorityComparator2() {
	}

}
