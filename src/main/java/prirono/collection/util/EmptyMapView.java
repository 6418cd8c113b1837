package prirono.collection.util;

/**
 * cursor that is both bidirectional and seekable
 */
public interface EmptyMapView extends BidirectionalCursor, SeekableCursor {
  /**
   * empty singleton
   */
  EmptyMapView EMPTY_VIEW = EmptyIterator.INSTANCE;
}
