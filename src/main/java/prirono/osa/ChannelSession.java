/*
 * Base for one logical session multiplexed over a shared SocketConnection. The constructor
 * registers with the socket to get an id. Outgoing XML is stamped with that id, and the socket
 * routes incoming XML with the same id back to handleIncoming. While the socket is up, shutdown is
 * two-phase: a close message goes out, further sends are refused, and the session finishes only
 * when the peer's close reply arrives. If the socket is already down, the session finishes at
 * once. Subclasses supply onMessage for ordinary traffic and onClose for the acknowledged close.
 */
package prirono.osa;

import prirono.util.xml.XmlNode;

public abstract class ChannelSession extends ReadyGate {
    protected final SocketConnection socket;
    private PrironoSystem2 log;
    private final String sessionId;
    private final String statId;
    /**
     * Set once our close request has gone out. From then on sendMessage refuses to send and
     * handleIncoming waits only for the close reply.
     */
    private boolean closing;

    public abstract void onMessage(XmlNode node);

    @Override
    public final void shutdown() {
        if (!this.isFinished()) {
            if (this.socket.isFinished()) {
                this.log.log(this + "Shutting down abtruptly since socket connection is down. ");
                // No close handshake is possible here, so the session ends directly, with a
                // different status code from the one applied after an acknowledged close.
                this.applyStatus(40004);
            } else {
                this.log.log(this + "Shutting down nicely since socket conn is still up and running. ");
                XmlNode closeMessage = new XmlNode("e");
                closeMessage.setAttribute("cmd", "close");
                this.send(closeMessage);
                // Set after the send because sendMessage refuses to send while closing is true;
                // swapping these two lines would drop the close message.
                this.closing = true;
            }
        }
    }

    protected abstract void onClose();

    public ChannelSession(SocketConnection socket, PrironoSystem2 log, String type) {
        this.socket = socket;
        this.log = log;
        // The returned id, of the form c0, c1 and so on, is what routes replies back here.
        // registerSession also enqueues a SessionRemover task on this session.
        this.sessionId = this.socket.registerSession(this);
        // Example: instanceId 7, type pull and systemName abc give 7-pull,abc. It is attached only
        // to messages sent with logStats.
        this.statId = log.instanceId + "-" + type + "," + log.systemName;
        this.closing = false;
        this.enqueue(new SessionShutdownRunner(this));
    }

    protected final void handleIncoming(XmlNode node) {
        if (!this.isFinished()) {
            if (this.closing) {
                // While closing, anything other than the close reply is logged and dropped, never
                // passed to onMessage.
                if (node.getAttributeOrDefault("cmd", "").equals("close")) {
                    this.log.log(this + "shutting down since we got reply close message.");
                    this.onClose();
                    this.applyStatus(40001);
                } else {
                    this.log.log("ERROR: Waiting for close message for session " + this.sessionId + " but got xml:" + node.toXmlString());
                }
            } else if (node.getAttributeOrDefault("cmd", "").equals("close")) {
                this.log.log(this + "shutting down since we got (un-expected) close message from server:" + node.toXmlString());
                this.setProblem(new ProblemDetails(node));
                this.applyStatus(40103);
            } else {
                this.onMessage(node);
            }
        }

    }

    static PrironoSystem2 getLog(ChannelSession channelSession) {
        return channelSession.log;
    }

    protected abstract boolean isActive();

    public final void sendMessage(XmlNode node, boolean logStats) {
        if (this.isFinished()) {
            this.log.log(this + "ERROR: Tried to send, but we are shut down (compl: " + this.isClosed2() + ") xml:" + node.toXmlString());
        } else if (this.closing) {
            this.log.log(this + "can not send messages while waiting for close. xml:" + node.toXmlString());
        } else {
            // The id is written onto the caller's own node, replacing any id attribute it already
            // had, so the socket can route the reply.
            node.setAttribute("id", this.sessionId);
            if (logStats) {
                // The extralinkoptions child carries statId for statistics; send() never adds it.
                XmlNode extraOptionsNode = new XmlNode("extralinkoptions");
                extraOptionsNode.setAttribute("statid", this.statId);
                node.addChild(extraOptionsNode);
            }

            this.socket.sendXml(node);
        }
    }

    public final void send(XmlNode node) {
        this.sendMessage(node, false);
    }

    @Override
    public String toString() {
        return "Session " + this.sessionId + " ";
    }
}
