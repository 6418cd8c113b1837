/*
 * Opens a stream connection and starts connecting it to a target address, then reports the outcome
 * to a callback. computeType chooses the kind of connection by whether credentials are present and
 * turns the outcome into a status code. onIdle branches on the inherited status field using the
 * same codes. On immediate success it hands the connection to the callback. On a pending connect
 * it registers a ReceiveTask listener and a DisposeTask. On anything else it shuts the connection
 * down and fails the callback with the code. The connection field is written by computeType and
 * read by onIdle.
 */
package prirono;

import java.io.IOException;

public class ConnectTask2 extends NamedOperation
{
    /**
     * Assigned only inside computeType's first try block, so it stays unassigned (null unless set
     * earlier) when opening throws.
     */
    StreamReader2 connection;
    final ConnectionFactory7 session;

    private final HostPort2 credentials;
    private final ChannelSession factory;
    private final boolean secure;
    private final TcpAddress2 spec;
    private final TransferSession callback;

    @Override
    protected int computeType()
    {
        int result;
        try
        {
            if (credentials == null)
                connection = factory.openInput();
            else
                connection = factory.openWriter(secure, credentials);
            // Preset to 40100 ("Connect failed") so that an IOException from seekTo below leaves
            // this code as the result.
            result = 40100;
        }
        catch (final IOException failure)
        {
            Log2.logError(failure, "{%]sVI" + spec, 15, "{%]0hJ");
            // An open failure returns 40102 ("Socket exception") at once, without assigning
            // connection, so onIdle's failure branch skips the shutdown.
            return 40102;
        }
        try
        {
            // True means connected now (40001, "Ok"); false means the connect is still under way
            // (40128, "Should retry"), which onIdle handles by waiting for the selector.
            result = connection.seekTo(spec.target) ? 40001 : 40128;
        }
        catch (final IOException e)
        {
            // Ignore
        }
        return result;
    }

    @Override
    protected void onIdle()
    {
        if (status == 40001)
        {
            // The context is attached before the callback sees the connection, so the callback
            // receives it already attached.
            ConnectionContext.attachTo(connection);
            callback.handleResult(connection);
        }
        else if (status == 40128)
        {
            // The connect is still pending: the callback gets a dispose task, and ReceiveTask runs
            // once the selector reports the connect (own bit 2) as done.
            final DisposeTask disposeTask = new DisposeTask(this);
            callback.whenDone(disposeTask);
            connection.addListener(new ReceiveTask(this, callback, disposeTask));
            connection.setFlags(2);
        }
        else
        {
            // Null when opening failed, hence the guard before shutdown; the callback is failed
            // with the status either way.
            if (connection != null)
                connection.shutdown();
            callback.fail(status);
        }
    }

    ConnectTask2(ConnectionFactory7 session0, Connection2 scheduler, String name, HostPort2 credentials0,
            ChannelSession factory0, boolean secure0, TcpAddress2 spec0, TransferSession subscriptionState)
    {
        super(scheduler, name);
        this.session = session0;
        this.credentials = credentials0;
        this.factory = factory0;
        this.secure = secure0;
        this.spec = spec0;
        this.callback = subscriptionState;
    }
}
