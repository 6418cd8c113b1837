package prirono.collection.util;

/**
 * Basic interface for maps.
 */
public interface MutableMap extends MapCollection {
  /**
   * @return previous value of the key, or null
   */
  Object put(Object key, Object newData);

  /**
   * @param other map whose entries are added
   */
  void putAll(MapCollection other);

  /**
   * @return removed value, or null
   */
  Object remove(Object key);

  /**
   * @return Cursor over the entries.
   */
  EmptyMapView iterator3();

  /**
   * @return Cursor for iterating over stuff later.
   */
  EmptyMapView copyIterator();
}
