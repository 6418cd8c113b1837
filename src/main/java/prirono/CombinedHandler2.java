package prirono;

/**
 * Helper interface that extends ChannelHandler and ChannelFilter.
 * Allows an object to be used both as a handler and as a filter.
 */
public interface CombinedHandler2 extends ChannelHandler, ChannelFilter {
  // No methods here.
}
