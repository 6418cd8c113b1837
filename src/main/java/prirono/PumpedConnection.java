package prirono;

/**
 * A connection whose socket a ConnectionPump serves on a thread of its own. queued is set while a
 * pump is queued for it; each process call does one round of I/O.
 */
public abstract class PumpedConnection
{
    /**
     * Null once the connection is closed; the pump then stops.
     */
    ConnectionHandle socket;
    private boolean queued;
    private boolean blocking;

    /**
     * True while written data waits to be sent.
     */
    abstract boolean hasOutput();

    /**
     * One round of reading and writing; block lets the round wait on the socket. False when
     * nothing more can be done now.
     */
    abstract boolean process(boolean force, boolean block);

    static void setQueued(PumpedConnection connection, boolean queued)
    {
        connection.queued = queued;
    }

    static boolean isBlocking(PumpedConnection connection)
    {
        return connection.blocking;
    }
}
