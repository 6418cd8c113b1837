package prirono;

/**
 * Where a StreamSession gets the lookup for each host it tries.
 */
public interface ChannelRegistry
{
    /**
     * The lookup that resolves host; the caller enqueues its tasks on it.
     */
    AddressResolver lookup(HostPort host);
}
