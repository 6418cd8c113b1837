package prirono;

import prirono.util.OctoBuffer;
import prirono.util.xml.XmlNode;

/**
 * Probes a path with a hello exchange: on a connection, made to target or given, it sends one
 * hello line (an XML element carrying the client id) and reads until what came back parses as one
 * XML document. That document is the node, and the probe finishes with 40001; a connection that
 * ends first finishes it with the read's code.
 */
public final class HelloSender extends AbstractTimedTask implements XmlConfigSource
{
    /** Put before every line this probe logs. */
    public String logPrefix;

    private final HostPort2 target;
    private final boolean ownsConnection;
    private Session3 connection;
    private FlowController reader;
    private XmlNode node;

    /**
     * Connects to target itself, and closes that connection when it finishes.
     */
    HelloSender(ConnectorGroup group, HostPort2 target)
    {
        super(group.scheduler);
        this.target = target;
        this.ownsConnection = true;
        this.logPrefix = "HelloSender(" + target + "): ";
    }

    /**
     * Runs over a connection that is already up, such as a CONNECT tunnel. It is closed with this
     * probe only when ownsConnection is set.
     */
    HelloSender(Session3 connection, boolean ownsConnection)
    {
        super(connection.getConfig());
        this.target = null;
        this.ownsConnection = ownsConnection;
        this.logPrefix = "HelloSender(" + connection.getRemoteNode() + "): ";
        setFileInfo(this, connection);
    }

    @Override
    protected void onReady()
    {
        if (isDebug())
            enqueue(new StatusLogger2(this));
        if (this.connection == null)
        {
            TransferSession transfer = new TcpAddress2(this.target).connect(this.scheduler.getTransport(), ConnectOptions.DEFAULT);
            startWithCallback(transfer, new ConnectTask9(this, transfer));
        }
        else
        {
            if (this.ownsConnection)
                setChannel(this, this.connection);
            startHandshake(this);
        }
    }

    /**
     * Sends the hello line; ReceiveDataTask starts reading once it is written.
     */
    private void sendHello()
    {
        XmlNode hello = new XmlNode("hello").setAttribute("id", getContext().getClientId());
        OctoBuffer out = new OctoBuffer();
        hello.writeToStream(out);
        out.advance('\n');
        if (isDebug())
            debug(this, "Sending " + hello);
        startWithCallback(new StreamSession2(this.connection, out), new ReceiveDataTask(this));
    }

    /**
     * Asserted to be asked only once finished. A hello exchange sees no proxy, so it never marks
     * the path as not open.
     */
    @Override
    public boolean isActive()
    {
        Assert.check(isFinished());
        return true;
    }

    /**
     * A hello exchange is never asked for authentication, so it never marks the path as
     * restricted.
     */
    @Override
    public boolean isDone()
    {
        return false;
    }

    @Override
    public XmlNode getNode()
    {
        return this.node;
    }

    @Override
    public String toString()
    {
        return "HelloSender(" + (this.target != null ? String.valueOf(this.target) : String.valueOf(this.connection)) + ")";
    }

    static boolean isDebug()
    {
        return ProxyAwareSession.isDebugEnabled();
    }

    static void debug(HelloSender sender, String msg)
    {
        if (isDebug())
            report(sender, msg);
    }

    static void report(HelloSender sender, String msg)
    {
        Log2.log((Object) (sender.logPrefix + msg), 15, "hello");
    }

    static String getName(HelloSender sender)
    {
        return "HelloSender";
    }

    static Object getTarget(HelloSender sender)
    {
        return sender.target != null ? (Object) sender.target : (Object) sender.connection.getRemoteNode();
    }

    static int getStatus(HelloSender sender)
    {
        return sender.status;
    }

    static void setFileInfo(HelloSender sender, Session3 connection)
    {
        sender.connection = connection;
    }

    static Session3 getChannel(HelloSender sender)
    {
        return sender.connection;
    }

    /**
     * The channel is shut down when the sender finishes.
     */
    static void setChannel(HelloSender sender, SslChannel channel)
    {
        sender.offerTask(channel);
    }

    static void startHandshake(HelloSender sender)
    {
        sender.sendHello();
    }

    static ByteChannel connectionOf(HelloSender sender)
    {
        return sender.connection;
    }

    static void handleDocument(HelloSender sender, XmlNode node)
    {
        sender.node = node;
    }

    static boolean setState(HelloSender sender, int code)
    {
        return sender.applyStatus(code);
    }

    /**
     * Starts a read and runs callback when it is done. A read that follows one which failed, or
     * any read once the sender has finished, is not started: the sender finishes with the failed
     * read's code instead.
     */
    static void read(HelloSender sender, FlowController source, Runnable callback)
    {
        if (sender.reader != null && sender.reader.getStatus() != 40001)
        {
            sender.applyStatus(sender.reader.getStatus());
        }
        if (sender.isFinished())
        {
            source.shutdown();
            return;
        }
        sender.reader = source;
        sender.offerTask(source);
        source.enqueue(callback);
        source.start();
    }
}
