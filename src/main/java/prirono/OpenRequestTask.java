/*
 * Opens, or reuses, a connection handler for an octostream address. The transport, copied with
 * strictPolicy, is the key into the system's receiveBytes map. An existing handler gets the
 * callback as its session and is run at once. Otherwise a new handler is built for the protocol
 * and callback.
 */
package prirono;

public class OpenRequestTask implements Runnable {

	private final ConnectionContext context;
	private final OctostreamAddress address;
	private final RouteWatcher callback;

	@Override
	public void run() {
		SocketSystem st = context.system;
		ProtocolFactory protocol = address.transport.copyWith(TransformOption.strictPolicy);
		ConnectionHandler2 handler;
		if (st.receiveBytes.containsKey(protocol)) {
			if (st.socketSettings.logEnabled) Log2.log("{%]/N3"+protocol, 15, "{%]lAT");
			handler = (ConnectionHandler2) st.receiveBytes.get(protocol);
			ConnectionHandler2.setSession(handler, callback);
			handler.run();
		} else {
			handler = new ConnectionHandler2(context, protocol, callback, null);
			if (st.socketSettings.logEnabled) Log2.log("{%]tKH"+address.transport, 15, "{%]lAT");
		}
		// Both branches end by posting an update task to the callback's executor.
		Runnable updateTask = new UpdateTask(this, handler, callback);
		callback.executor.post(updateTask);
	}

	OpenRequestTask(ConnectionContext context, OctostreamAddress address, RouteWatcher callback) {
		this.context = context;
		this.address = address;
		this.callback = callback;
	}
}
