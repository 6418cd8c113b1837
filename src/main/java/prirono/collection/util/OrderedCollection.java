package prirono.collection.util;

/**
 * A collection whose elements keep an order that ends at a last element.
 */
public interface OrderedCollection extends ObjectCollection
{
	/**
	 * @return the last element
	 */
	public Object last();
}
