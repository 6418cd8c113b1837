/*
 * Iterates a TimedCache's table through the cursor from its copyIterator, whose values are Link
 * nodes. Keys, current and size pass straight through, while nextValue and currentValue unwrap
 * each Link to its value. removeCurrent also passes the removed link to TimedCache.unlinkNode.
 */
package prirono.collection.util;

public final class ValueCursor implements EmptyMapView {

	final TimedCache owner;
	final EmptyMapView delegate;

	@Override
	public boolean hasNext () {
		return delegate.hasNext ();
	}

	@Override
	public Object next () {
		return delegate.next ();
	}

	@Override
	public Object nextValue () {
		return ((Link) delegate.nextValue ()).value;
	}

	@Override
	public Object current () {
		return delegate.current ();
	}

	@Override
	public int size () {
		return delegate.size ();
	}

	@Override
	public Object currentValue () {
		return ((Link) delegate.currentValue ()).value;
	}

	@Override
	public Object removeCurrent () {
		// The link is read before delegate.removeCurrent removes it, then unlinked from the cache.
		final Link previous = (Link) delegate.currentValue ();
		final Object result = previous.value;
		delegate.removeCurrent ();
		TimedCache.unlinkNode (owner,previous);
		return result;
	}

	public ValueCursor (final TimedCache owner) {
		this.owner = owner;
		// The delegate cursor is taken once, at construction.
		this.delegate = TimedCache.getTable (owner).copyIterator ();
	}
	
}
