package prirono.collection.util;

/**
 * EmptySet and MultiValueMap return null for an absent key.
 */
public interface Lookup
{
	/** Look up the object attached to a key.
	 */
	public Object lookup(final Object unequaledLookupKey);
}
