package prirono;

import java.io.IOException;

/**
 * Listens for direct TCP connections on one address, trying the ports its PortSelector gives until
 * one can be bound. Once it has tried, it counts as connected and runs its connected handler, which
 * finds out through hasFreePort whether it listens. The connections it accepts go to the
 * DataListener given to attach.
 */
public final class DirectConnector extends Service2 implements StreamNode {

	/**
	 * The listening sockets of all connectors run on a socket session of their executor made
	 * with this factory.
	 */
	private static final ConnectionFactory7 LISTENERS = new ConnectionFactory7(new NioProvider());

	private final IpAddress address;
	private final PortSelector ports;
	private final boolean blocking;
	private final boolean acceptMany;
	private ReadyStream listener;
	private boolean connected;
	private Runnable connectedHandler;
	private int portError;

	public static PortSelector createPortSelector(final int base, final int count, final int tries) {
		return new PortSelector(base, count, tries);
	}

	/**
	 * With acceptMany false, the listening socket closes after the first connection.
	 */
	public DirectConnector(final ConnectionContext transport, final IpAddress address, final PortSelector ports,
			final boolean blocking, final boolean acceptMany) {
		super(transport.connection);
		this.address = address;
		this.ports = ports;
		this.blocking = blocking;
		this.acceptMany = acceptMany;
	}

	@Override
	protected void onStart() {
		final ChannelSession session = (ChannelSession) executor.get(LISTENERS);
		if (session == null) {
			portError = 40102;
		} else {
			for (int port = ports.next(); port != -1 && listener == null; port = ports.next()) {
				try {
					listener = session.openReader(new HostPort2(address, port), blocking);
				} catch (IOException e) {
					Log2.log((Object) ("Cannot listen on " + address + ":" + port + ": " + e), 15, "DirectConnector");
				}
			}
			if (listener == null) {
				portError = 40030;
			} else {
				// The listening socket ends with this connector.
				dispatch(listener);
			}
		}
		connected = true;
		if (connectedHandler != null) {
			executor.submit(connectedHandler);
		}
	}

	/**
	 * The handler runs on the executor once the connector has tried to listen, at once when it has.
	 */
	public void setConnectedHandler(final Runnable handler) {
		connectedHandler = handler;
		if (connected) {
			executor.submit(handler);
		}
	}

	public boolean hasFreePort() {
		return listener != null;
	}

	/**
	 * The status code telling why no port could be bound.
	 */
	public int getPortError() {
		return portError;
	}

	/**
	 * The listening endpoint, which is this connector.
	 */
	public StreamNode getHttpConnection() {
		return this;
	}

	@Override
	public ResolvableNode getNode() {
		return new TcpAddress2(listener.getAddress());
	}

	@Override
	public void attach(final DataListener handler) {
		if (acceptMany) {
			listener.setHandler(handler);
		} else {
			listener.setHandler(new DataListener() {
				@Override
				public void onData(prirono.util.OctoBuffer data, Session3 session) {
					listener.shutdown();
					handler.onData(data, session);
				}
			});
		}
	}

	/**
	 * Runs the task on the executor.
	 */
	public void schedule(final Runnable task) {
		executor.submit(task);
	}

	@Override
	public String toString() {
		return "DirectConnector(" + (listener == null ? address.toString() : listener.toString()) + ")";
	}
}
