package prirono.collection.util;

/** 
 * wraps an {@link EmptyMapView} so that the elements returned
 * by nextValue() and currentValue() can be transformed
 */
public class ForwardingSequence extends ForwardingCursor implements EmptyMapView
{
	protected final EmptyMapView delegate2;
	
	public ForwardingSequence(final EmptyMapView delegate)
	{
		super(delegate);
		// The same delegate is kept again with its EmptyMapView type, to reach nextValue() and
		// currentValue().
		this.delegate2 = delegate;
	}
	
	public final Object currentValue()
	{
		return transform2(delegate2.currentValue());
	}
	
	public final Object nextValue()
	{
		return transform2(delegate2.nextValue());
	}
	
	protected Object transform2(final Object object)
	{
		return object;
	}
	
	/**
	 * Fixed to identity and final, so subclasses change only the nextValue() and currentValue() results,
	 * through transform2.
	 */
	protected final Object transform(final Object object)
	{
		return object;
	}
}
