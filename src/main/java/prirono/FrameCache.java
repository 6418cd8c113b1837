package prirono;

/**
 * Cache that a CachedFetchTask fills with the frames it fetches.
 */
public interface FrameCache
{
}
