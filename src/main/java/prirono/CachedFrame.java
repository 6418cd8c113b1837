package prirono;

/**
 * A fetched frame as kept in a fetcher's frame table, with the context it was fetched for.
 */
public final class CachedFrame
{
    public final ConnectionContext owner;
    public final AbstractFrame frame;

    CachedFrame(ConnectionContext owner, AbstractFrame frame)
    {
        this.owner = owner;
        this.frame = frame;
    }
}
