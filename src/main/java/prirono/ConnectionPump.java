package prirono;

public class ConnectionPump implements Runnable
{
    final PumpedConnection connection;
    ConnectionPump(PumpedConnection connection)
    {
        this.connection = connection;
    }
    public void run()
    {
        // Clears the queued flag before the loop starts processing.
        PumpedConnection.setQueued(connection,false);
        // Runs until the socket is gone. While output is pending it always processes with the
        // second argument true. Otherwise it uses the connection's blocking setting and stops once
        // process returns false.
        while (connection.socket != null)
        {
            if (connection.hasOutput())
            {
                connection.process(false,true);
            }
            else
            {
                if (!connection.process(false,PumpedConnection.isBlocking(connection)))
                    break;
            }
        }
    }
}
