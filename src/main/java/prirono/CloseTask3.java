package prirono;

import prirono.util.xml.XmlNode;

/**
 * Runs when a remote session ends: unless the peer closed it, the peer is sent a close with the
 * session's problem; then the session leaves the manager.
 */
public class CloseTask3 implements Runnable {
	final RemoteSession owner;
	private final String id;
	private final ChannelManager connection;

	CloseTask3(RemoteSession owner, String id, ChannelManager connection) {
		this.owner = owner;
		this.id = id;
		this.connection = connection;
	}

	@Override
	public void run() {
		if (!RemoteSession.isClosed(owner)) {
			XmlNode close = new XmlNode("e").setAttribute("id", id).setAttribute("cmd", "close");
			if (owner.getProblem() != null) {
				close.addChild(owner.getProblem().toXml());
			}
			connection.dispatch(close);
		}
		connection.unregister(id);
	}
}
