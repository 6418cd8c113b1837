package prirono.collection.util;

/**
 * Map API for containment queries.
 */
public interface MapLike extends ObjectCollection {
  /**
   * @param other collection to check
   * @return Whether all elements of the other collection are contained.
   */
  boolean containsAll(ObjectCollection other);

  /**
   * Checks if key can be found in the map.
   * 
   * @param key Key to check.
   * @return Whether key is in map.
   */
  boolean add(Object key);
}
