package prirono;

/**
 * Attached to every socket of a context by ConnectionContext.attachTo, which reports 1 to the
 * context's "tcpSockets" timer on open. When a socket ends, this reports -1 to the same timer, so
 * the count follows the open sockets.
 */
public final class ResetTimeTask implements Runnable
{
    final ConnectionContext owner;

    public void run()
    {
        ConnectionContext.getTimer(owner).onReceiveTime(-1L);
    }

    ResetTimeTask(ConnectionContext owner)
    {
        this.owner = owner;
    }
}
