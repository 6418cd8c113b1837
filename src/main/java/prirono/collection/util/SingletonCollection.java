/*
 * An immutable one-element collection whose element may be null; first, last, toArray and copyTo
 * all yield that element, and iteration uses a SingleEntryIterator.
 */
package prirono.collection.util;

public final class SingletonCollection implements OrderedCollection {

	private final Object value;

	@Override
	public boolean contains (final Object o){
		// null matches only a null element; otherwise o.equals(value) decides.
		return (o == null) ? value == null : o.equals (value);
	}

	@Override
	public Cursor iterator(){
		return new SingleEntryIterator (value,null);
	}

	@Override
	public boolean isEmpty(){
		return false;
	}

	@Override
	public Object first(){
		return value;
	}

	@Override
	public Object last () {
		return value;
	}

	@Override
	public Object[] toArray () {
		final Object[] array = new Object [1];
		array [0] = value;
		return array;
	}

	@Override
	public int copyTo (final Object[] array) {
		// array needs at least one slot; only index 0 is written.
		array [0] = value;
		return 1;
	}

	public SingletonCollection (final Object value) {
		this.value = value;
	}

	@Override
	public int size(){
		return 1;
	}

	@Override
	public String toString () {
		return new StringBuilder ().append ("[").append (value).append ("]").toString ();
	}
	
}
