/*
 * A SocketHandler whose start does nothing. It also exposes one shared HandlerFactory as
 * DEFAULT_LISTENER.
 */
package prirono;

public final class NoOpStarter extends AsyncStateBase implements SocketHandler
{
    public static final ConnectionFactory3 DEFAULT_LISTENER = new HandlerFactory();

    @Override
    public void start()
    {
        // No op
    }
}
