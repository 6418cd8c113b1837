package prirono;

public final class Session implements Finishable, Connectable {
	public SessionChannel createChannel(ChannelRequest request) {
		return new SessionChannel(request, this);
	}
	public boolean isClosed() {
		return this.closed;
	}
	@Override
	public Connection2 getConfig() {
		return this.config;
	}
	/**
	 * Builds a new statistics backend on every call.
	 */
	public SessionBackend getState() {
		return this.core.createState((Object[]) null);
	}
	/**
	 * The session registers itself with the manager during construction.
	 */
	public Session(SessionManager manager, Connection2 config) {
		this.manager = manager;
		this.config = config;
		this.core = new SessionCore(config, this.manager.context);
		this.manager.register(this);
	}
	/**
	 * Session debugging follows the proxy detection's debug switch.
	 */
	static boolean debugEnabled() {
		return ProxyAwareSession.isDebugEnabled();
	}
	/**
	 * The status of the newest statistics backend's scheduler, whose work may still be pending;
	 * null when the session has none open.
	 */
	public StatusReport getPending() {
		return this.core.getPending();
	}
	@Override
	public void shutdown() {
		if (this.closed) {
			return;
		}
		this.closed = true;
		this.core.shutdown();
		this.manager.unregister(this);
	}
	private boolean closed = false;
	private SessionManager manager;
	Connection2 config;
	private SessionCore core;
}
