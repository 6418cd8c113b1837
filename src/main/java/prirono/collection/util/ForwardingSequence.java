package prirono.collection.util;

/** 
 * wraps an {@link EmptyMapView} so that the elements returned
 * by previous() and last2() can be transformed
 */
public class ForwardingSequence extends ForwardingCursor implements EmptyMapView
{
	protected final EmptyMapView delegate2;
	
	public ForwardingSequence(final EmptyMapView delegate)
	{
		super(delegate);
		// The same delegate is kept again with its EmptyMapView type, to reach previous() and
		// last2().
		this.delegate2 = delegate;
	}
	
	public final Object last2()
	{
		return transform2(delegate2.last2());
	}
	
	public final Object previous()
	{
		return transform2(delegate2.previous());
	}
	
	protected Object transform2(final Object object)
	{
		return object;
	}
	
	/**
	 * Fixed to identity and final, so subclasses change only the previous() and last2() results,
	 * through transform2.
	 */
	protected final Object transform(final Object object)
	{
		return object;
	}
}
