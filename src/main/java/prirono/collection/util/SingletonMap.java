/*
 * Holds exactly one key-value pair: membership, first, toArray and copyTo use the key, lookup
 * yields the value only for a matching key, and the key and value cursors are the same
 * SingleEntryIterator over the pair.
 */
package prirono.collection.util;

public final class SingletonMap implements MapCollection {

	private final Object key;
	private Object value;

	@Override
	public boolean contains(Object key) {
		return (key == null) ? this.key == null : key.equals (this.key);
	}

	@Override
	public int size(){
		return 1;
	}

	public SingletonMap (final Object key, final Object value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public BidirectionalCursor valueIterator () {
		return keyIterator ();
	}

	@Override
	public Object lookup(final Object key){
		// A null result does not tell a missing key from a stored null value.
		return (this.contains (key)) ? value : null;
	}

	@Override
	public BidirectionalCursor keyIterator () {
		return new SingleEntryIterator (key,value);
	}

	@Override
	public boolean isEmpty(){
		return false;
	}

	@Override
	public int copyTo (final Object[] array) {
		array [0] = key;
		return 1;
	}

	@Override
	public Object first () {
		return key;
	}

	@Override
	public Object[] toArray () {
		final Object[] array = new Object [1];
		array [0] = key;
		return array;
	}

	@Override
	public String toString(){
		// Prints as {key->value}.
		return new java.lang.StringBuilder ().append ("{").append (key).append ("->").append (value).append ("}").toString();
	}

	@Override
	public Cursor iterator () {
		return keyIterator ();
	}
}
