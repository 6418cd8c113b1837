/*
 * Owns one TCP connection carrying zero-terminated XML messages and multiplexes several
 * ChannelSessions over it. connect parses the address and starts a transfer, and its
 * ConnectListener installs the channel and sends the greeting. SocketReader then feeds each parsed
 * message to handleXml. Until the server's prirono-accept arrives the connection is not ready and
 * tasks given to runOrQueue wait; any other first reply records a refused problem and shuts the
 * connection down. After acceptance, messages are routed to sessions by their id attribute, using
 * the table that registerSession fills.
 */
package prirono.osa;

import java.io.IOException;

import prirono.Callback2;
import prirono.ConnectOptions;
import prirono.Connection2;
import prirono.HostPort2;
import prirono.IpAddress;
import prirono.Session3;
import prirono.StreamSession2;
import prirono.TaskQueue2;
import prirono.TcpAddress2;
import prirono.TransferSession;
import prirono.collection.util.HashArrayMap;
import prirono.util.OctoBuffer;
import prirono.util.ParseException2;
import prirono.util.xml.XmlNode;

public final class SocketConnection extends ReadyGate {
    private Session3 channel;
    private PrironoSystem2 log;
    private Connection2 executor;
    private boolean connecting;
    private HashArrayMap sessions;
    /**
     * Incremented on each registration, so ids are not reused within one connection.
     */
    private int sessionCounter;
    /**
     * Accumulates bytes across reads. SocketReader consumes complete messages from it and leaves a
     * partial one in place.
     */
    private OctoBuffer receiveBuffer;
    private Callback2 reader;

    private void handleXml(XmlNode node) {
        this.log.log("Got xml: " + node.toString());
        // Before ready, only "prirono-accept" is expected. It releases tasks queued through
        // runOrQueue.
        if (!this.isReady5()) {
            if (node.getName().equals("prirono-accept")) {
                this.flushPending();
            } else {
                this.log.log("we are not connected and got a non-accept message! " + node);
                if (!this.isFinished()) {
                    // The problem is set before the shutdown, whose handlers report it.
                    ProblemDetails details = new ProblemDetails();
                    if (node.getName().equals("prirono-deny")) {
                        details.loadFromXml(node);
                    }

                    this.setProblem(ProblemFactory.refusedProblem(details));
                    this.shutdown();
                }
            }
        } else {
            String id = node.getAttributeOrDefault("id", (String) null);
            // Messages without an id, or addressed to a session no longer in the table, are logged
            // and dropped.
            if (id != null && this.sessions.contains(id)) {
                ((ChannelSession) this.sessions.lookup(id)).handleIncoming(node);
            } else {
                this.log.log("our session dictionary did not contain session: " + id);
            }
        }
    }

    public String registerSession(ChannelSession session) {
        this.dispatch(session);
        // Post-increment: the first registration gets c0 and the next gets c1.
        String id = "c" + this.sessionCounter++;
        this.log.log("Registering session " + id + " in socket connection. ");
        this.sessions.put(id, session);
        session.enqueue(new SessionRemover(this, id));
        return id;
    }

    static Callback2 getReader(SocketConnection socketConnection) {
        return socketConnection.reader;
    }

    public void connect(String host, int port) {
        this.log.log("Tries to connect to " + host + ":" + port + " (SocketConnection)");
        this.connecting = true;
        IpAddress address;
        try {
            // Only an address that IpAddress parses works. A parse failure becomes an IO-style
            // problem and an immediate shutdown, and no transfer is started.
            address = new IpAddress(host);
        } catch (ParseException2 parseError) {
            this.setProblem(ProblemFactory.fromIOException(new IOException(parseError.getMessage())));
            this.shutdown();
            return;
        }

        TcpAddress2 addr = new TcpAddress2(new HostPort2(address, port));
        TransferSession session = addr.connect(this.executor.getTransport(), ConnectOptions.DIRECT);
        // The ConnectListener runs as a task of the transfer session and continues the handshake.
        session.enqueue(new ConnectListener(this, session));
    }

    public void sendXml(XmlNode node) {
        this.log.log("trying to send xml: " + node);
        OctoBuffer buffer = new OctoBuffer();
        // Needs the channel set by ConnectListener. Each call writes the node into a fresh buffer
        // and starts a separate StreamSession2 to push it.
        node.writeToStream(buffer);
        (new StreamSession2(this.channel, buffer)).start();
    }

    public SocketConnection(PrironoSystem2 log, Connection2 executor) {
        this.log = log;
        this.executor = executor;
        this.connecting = false;
        this.sessions = new HashArrayMap();
        this.sessionCounter = 0;
        this.receiveBuffer = new OctoBuffer();
        // Created now but attached to the channel only after the connect succeeds.
        this.reader = new SocketReader(this);
        this.enqueue(new ShutdownLogger(this));
    }

    static PrironoSystem2 getLog(SocketConnection socketConnection) {
        return socketConnection.log;
    }

    static void handleXmlFor(SocketConnection socketConnection, XmlNode node) {
        socketConnection.handleXml(node);
    }

    static OctoBuffer getReceiveBuffer(SocketConnection socketConnection) {
        return socketConnection.receiveBuffer;
    }

    static Session3 getChannel(SocketConnection socketConnection) {
        return socketConnection.channel;
    }

    static void setChannel(SocketConnection socketConnection, Session3 channel) {
        socketConnection.channel = channel;
    }

    public boolean isConnecting() {
        return this.connecting;
    }

    static HashArrayMap getSessions(SocketConnection socketConnection) {
        return socketConnection.sessions;
    }

    static boolean trySubscribe(SocketConnection socketConnection, TaskQueue2 taskQueue) {
        return socketConnection.subscribeAndCheck(taskQueue);
    }
}
