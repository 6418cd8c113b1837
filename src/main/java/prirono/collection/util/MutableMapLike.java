package prirono.collection.util;

/**
 * Combined read-only/modifying API for maps.
 */
public interface MutableMapLike extends MapLike, OrderedCollection {
  /**
   * @param key Key to discard.
   */
  void discard(Object key);

  /**
   * @return Seekable cursor over the nodes.
   */
  HashNodeSet nodeSet();
}
