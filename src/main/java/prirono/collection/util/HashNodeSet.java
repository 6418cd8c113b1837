package prirono.collection.util;

/**
 * Seekable cursor returned by {@link MutableMapLike#nodeSet()}.
 */
public interface HashNodeSet extends SeekableCursor {
}
