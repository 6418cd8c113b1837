package prirono;

/**
 * Serves the requests a RequestListener receives with a RequestHandler2: the path left after the
 * route's root is split at '?' into the file and its parameters, and the handler answers on the
 * response's connection.
 */
public final class AbstractSessionFactory implements ValueLookup
{
    private final RequestHandler2 handler;

    public static ValueLookup create(RequestHandler2 handler)
    {
        return new AbstractSessionFactory(handler);
    }

    private AbstractSessionFactory(RequestHandler2 handler)
    {
        this.handler = handler;
    }

    /** No body is served by index: every request goes to the handler. */
    public int lookupIndex(String value)
    {
        return -1;
    }

    public void handle(AbstractHttpResponse response)
    {
        String path = response.getRequestPath();
        int q = path.indexOf('?');
        String file = q < 0 ? path : path.substring(0, q);
        String parameters = q < 0 ? null : path.substring(q + 1);
        handler.handle(response.getConnection(), file, parameters, response.getConnectionQueue());
    }
}
