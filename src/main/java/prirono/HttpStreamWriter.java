package prirono;

/**
 * The stream end of an HttpStreamTransport: a relay for the transport that listens on the
 * channel's "/init" path. Each init request that arrives hands its connection to the attached
 * listener; the listener of the route, which the relay follows, is attached as a member.
 */
public final class HttpStreamWriter extends RelayChannel implements ValueLookup
{
    final HttpStreamTransport owner;
    private final HttpRoute route;

    HttpStreamWriter(HttpStreamTransport owner, ConnectionContext context, HttpRoute route)
    {
        super(context, owner);
        this.owner = owner;
        this.route = route;
    }

    /** No body is served by index: every init request goes to handle. */
    public int lookupIndex(String value)
    {
        return -1;
    }

    public void handle(AbstractHttpResponse response)
    {
        onData(null, response.getConnectionQueue());
    }
}
