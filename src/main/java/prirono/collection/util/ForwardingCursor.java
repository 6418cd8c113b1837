package prirono.collection.util;

/** 
 * wraps a {@link SeekableCursor} so that the returned elements can
 * be transformed, useful in traversing the components of a map
 */
public class ForwardingCursor implements SeekableCursor
{
	protected final SeekableCursor delegate;

	public ForwardingCursor(final SeekableCursor delegate)
	{
		this.delegate = delegate;
	}
	
	public final int size()
	{
		return delegate.size();
	}

	public Object removeCurrent()
	{
		return transform(delegate.removeCurrent());
	}

	public final Object current()
	{
		return transform(delegate.current());
	}

	public final Object next()
	{
		return transform(delegate.next());
	}
	
	/**
	 * The override point for removeCurrent(), current() and next(). hasNext() and size() are final
	 * pass-throughs.
	 */
	protected Object transform(final Object object)
	{
		return object;
	}
	
	public final boolean hasNext()
	{
		return delegate.hasNext();
	}
}
