/*
 * Empty ServerAddressSet: size and hash are always 0, setItems is ignored, resolve returns itself,
 * iteration yields nothing and it prints as {}. Any two instances are equal, which is consistent
 * with their shared zero hash.
 */
package prirono;

import prirono.collection.util.BidirectionalCursor;
import prirono.collection.util.EmptyIterator;
import prirono.util.TextAppender;

public final class EmptyUpdateSet extends ServerAddressSet {
	/**
	 * A zero-length array, so callers looping over getItems do nothing.
	 */
	private final Node[] entries = new Node[0];

	@Override
	public int hashCode() {
		return 0;
	}

	@Override
	public Node[] getItems() {
		return this.entries;
	}

	@Override
	public void setItems(final Node[] items) {
	}

	@Override
	public int size() {
		return 0;
	}

	@Override
	public ServerAddressSet resolve(final RequestHandler factory) {
		return this;
	}

	@Override
	public boolean equals(final Object other) {
		return other instanceof EmptyUpdateSet;
	}

	@Override
	public TextAppender transform(final TextAppender target) {
		return target.appendOrNull("{}");
	}

	@Override
	public BidirectionalCursor iterator() {
		return EmptyIterator.EMPTY_VIEW;
	}
}
