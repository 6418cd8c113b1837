package prirono;

/**
 * The handler side of CombinedHandler2. Its users call no member of it directly, so it declares none.
 */
public interface ChannelHandler
{
}
