/*
 * Handles XML commands for one remote channel id until closed. A close fails the task with the
 * problem parsed from the node, or shuts the delegate down when none is parsed, then marks the
 * session closed and unregisters the id if ready was set. A second open fails as a protocol error,
 * and every other command goes to the delegate. After close, incoming messages are only logged.
 */
package prirono;

import prirono.util.xml.XmlNode;

public final class RemoteSession extends BaseTaskHandler implements XmlHandler {
    public void sendClose(Problem2 p) {
    }

    public void handleMessage(XmlNode node) {
	if (closed)
	    Log2.log("{%]LZu", 10, "{%]bYz");
	else {
	    String command = node.getAttributeOrDefault("cmd", (String) null);
	    if ("close".equals(command)) {
		Problem2 problem = Problem2.fromXml(node);
		if (problem != null)
		    fail(problem);
		else
		    delegate.shutdown();
		closed = true;
		// Unregistering is done only once setReady(true) has been called.
		if (ready)
		    connection.unregister(id);
	    } else if ("open".equals(command))
		fail(ProtocolErrors.protocolError("Remote send a second open packet"));
	    else
		delegate.accept(node);
	}
    }

    public void fail(Problem2 problem) {
	super.fail(problem);
    }

    public RemoteSession(ChannelManager connection, String id,
	    NodeListener delegate, XmlNode node) {
	super(connection.getConfig());
	this.delegate = delegate;
	// Replies from the delegate go through this session's CommandResponseHandler.
	delegate.setConsumer(listener);
	this.id = id;
	this.connection = connection;
	addChild(delegate);
	addChild(new CloseTask3(this, id, connection));
	// The opening node is handed to the delegate as soon as children are wired.
	this.delegate.accept(node);
    }

    static void setReady(RemoteSession session, boolean bool) {
	session.ready = bool;
    }

    static boolean isClosed(RemoteSession session) {
	return session.closed;
    }

    static ChannelManager getConnection(RemoteSession session) {
	return session.connection;
    }

    static String getId(RemoteSession session) {
	return session.id;
    }

    private boolean closed = false;
    private boolean ready = false;
    private final XmlConsumer listener = new CommandResponseHandler(this);
    private NodeListener delegate;
    private String id;
    private ChannelManager connection;
}
