package prirono.collection.util;

import prirono.util.HeapNode;

/**
 * iterate through map and values
 */
public final class ViewIterator extends ForwardingSequence {

  /**
   * map to view
   */
  final ExpiringMap source;

  @Override
  public Object removeCurrent() {
    // the index entry goes below, so its node leaves the map's expiry queue too
    ExpiringMap.expiryQueueOf(source).remove((HeapNode)delegate2.currentValue());
    return delegate2.removeCurrent();
  }

  /**
   * Construct a ViewIterator on a bounded linked hash map
   * 
   * @param map Bounded linked hash map to iterate over.
   */
  ViewIterator(ExpiringMap map) {
    super(ExpiringMap.indexOf(map).copyIterator());
    source = map;
  }

  @Override
  protected Object transform2(Object input) {
    // Stored values are unwrapped before they are handed out.
    return ExpiringMap.valueOf(input);
  }
}
