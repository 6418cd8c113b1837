/*
 * Demultiplexes packets arriving on one shared channel among link connections. A packet that maps
 * to a LinkConnection in pending goes straight to it. Otherwise the current RouteWatcher's session
 * tries to parse it; if the result is valid, a new LinkConnection is created and registered under
 * the packet's key. Rejected packets are logged, their buffer is cleared and handed back to the
 * channel, and they are recycled. The channel's ready callback invokes run, which forwards status
 * to the current session. checkIdle shuts the channel down once no connections and no session
 * remain.
 */
package prirono;

import prirono.collection.util.HashArrayMap;
import prirono.util.OctoBuffer;
import prirono.util.ParseException2;

public final class ConnectionHandler2 extends StateMachine implements PacketListener, Runnable {
	/**
	 * Live link connections, put under each accepted packet's key; onPacket looks them up using
	 * the incoming message.
	 */
	final HashArrayMap pending = new HashArrayMap();

	final AbstractFrame channel;

	private final HostPort2 address;

	final SocketSystem config;

	final ConnectionContext owner;

	/**
	 * RouteWatcher that may accept new connections; null means no new connections are taken.
	 */
	private RouteWatcher current;

	private void scheduleSession(final RouteWatcher session) {
		// Asserts that the caller's session is still the current one before the schedule task is
		// posted.
		Assert.checkQuiet(session == this.current);

		this.owner.connection.post(new SessionScheduleTask(this));
	}

	@Override
	public void onPacket(final PooledMessage message) {
		LinkConnection connection = (LinkConnection) this.pending.lookup(message);

		if (connection != null) {
			connection.onPacket(message);
		} else {
			OctoBuffer buffer2 = message.getView();

			// When the view reports more bytes, the packet is dropped after optional logging; only
			// the other branch tries to parse it as a connection opener.
			if (buffer2.hasMore()) {
				if (this.config.socketSettings.logEnabled) {
					String description = "{%]jn1" + message + "{%]jep";
					Log2.logAt(description, 15, "{%]lAT", description);
				}

				message.recycle();
			} else {
				// Checks run in this order: handler finished, no current session, session options
				// rejecting this peer and address, then parsing. The first check that fails sets
				// the reason.
				String reason = "";

				RouteWatcher session = this.current;

				TrackedPeer packet = null;

				if (isFinished()) {
					reason = "{%]/7h";
				} else if (session == null) {
					reason = "{%]QPi";
				} else if ((session.options != null) && (!session.options.isBefore(message.getPeer(), this.address))) {
					reason = "{%]why";
				} else {
					try {
						// Parses a copy so that buffer2 stays intact for the reply below; a parsed
						// packet whose isValid is false is rejected (for a DataPacket that means
						// no syn flag).
						packet = session.session.read(buffer2.copy(), null, null);

						if (packet.isValid()) {
							handOff(session, message, packet);

							return;
						}

						reason = "{%]XqE";
					} catch (ParseException2 e) {
						reason = "{%]cd/" + e;
					}
				}

				if (this.config.socketSettings.logBadClients) {
					String description = "{%]lyF" + message + "{%]Zce" + reason;

					// packet is null when parsing threw or when an earlier check failed, so the
					// log carries no packet detail.
					if (packet == null) {
						Log2.logDetail(description, null, 15, "{%]lAT");
					} else {
						Log2.logAt(packet, description, 15, "{%]lAT", description);
					}
				}

				// The buffer is cleared and returned to the channel before the message is
				// recycled, because buffer2 is a view of the message.
				buffer2.clear();

				this.channel.receive(buffer2);

				message.verifyDefault(buffer2);

				message.recycle();
			}
		}
	}

	/**
	 * Takes the key, recycles the message, and builds a LinkConnection whose cleanup task, wrapped
	 * by the owner's connection, carries the same key. The connection is registered before the
	 * parsed packet is delivered to it and it is started on the session's executor.
	 */
	private void handOff(final RouteWatcher session, final PooledMessage packet, final TrackedPeer source) {
		ProtocolFactory token = packet.getKey();

		packet.recycle();

		LinkConnection connection = new LinkConnection(this.channel, session.clientId, session.route,
				new OctostreamAddress(token, session.session, null),
				this.owner.connection.wrapTask(new CleanupTask2(this, token)));

		this.pending.put(token, connection);

		connection.deliverPeer(source);

		connection.handle(session.executor, null, session);
	}

	@Override
	public void run() {
		// The channel's getSize value serves as the status code here.
		int status = this.channel.getSize();
		if (this.current != null) {
			TaskGroup.dispatch(this.current, status, this.channel.getStatusInfo());
		}

		// Any code that isn't a running code is also applied to this state machine.
		if (!StatusCodes.isRunningCode(status)) {
			applyStatus(status);
		}
	}

	private ConnectionHandler2(final ConnectionContext service, final ProtocolFactory token, final RouteWatcher session) {
		// createChannel receives this handler as its packet listener.
		this.channel = token.createChannel(service, this);

		this.address = this.channel.getStatusInfo().root();

		this.config = service.system;

		this.owner = service;

		this.current = session;

		// Both callbacks point back here: readiness runs run(), and this object is also the write
		// handler.
		this.channel.setReadyHandler((Runnable) this);

		this.channel.setWriteHandler(this);
	}

	ConnectionHandler2(final ConnectionContext service, final ProtocolFactory token, final RouteWatcher session, final ConnectionHandler2 unused) {
		this(service, token, session);
	}

	/**
	 * Builds and returns the RouteWatcher immediately, while the open request is posted to the
	 * root context's connection to run later.
	 */
	static StreamNode create(final OctostreamAddress src, final ConnectionContext service) {
		final RouteWatcher route = new RouteWatcher(src, service);

		final ConnectionContext dispatcher = service.root;

		dispatcher.connection.post(new OpenRequestTask(dispatcher, src, route));

		return route;
	}

	private void checkIdle() {
		// Only when no link connections remain and no session is current does it shut the channel,
		// drop the channel's key from receiveBytes and apply status 40120.
		if ((this.pending.isEmpty()) && (this.current == null)) {
			if (this.config.socketSettings.logEnabled) {
				Log2.info(this + "{%]pEO");
			}

			this.channel.shutdown();

			this.config.receiveBytes.remove(this.channel.getKey());

			applyStatus(40120);
		}
	}

	/**
	 * Static accessors through which package tasks reach this handler's private state.
	 */
	static void checkIdleOf(final ConnectionHandler2 listener) {
		listener.checkIdle();
	}

	static void setSession(final ConnectionHandler2 listener, final RouteWatcher session) {
		listener.current = session;
	}

	static void scheduleSessionOf(final ConnectionHandler2 listener, final RouteWatcher session) {
		listener.scheduleSession(session);
	}

	@Override
	public String toString() {
		return "{%]U2+" + this.channel.getStatusInfo();
	}
}
