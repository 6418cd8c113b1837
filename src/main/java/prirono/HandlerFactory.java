package prirono;

/**
 * Gives each pending task a handler that starts nothing.
 */
final class HandlerFactory implements ConnectionFactory3
{
    @Override
    public SocketHandler createConnection(PendingTask task)
    {
        return new NoOpStarter();
    }
}
