package prirono;

import java.util.HashMap;

import prirono.collection.util.HashArrayMap;
import prirono.util.ParseException2;

/**
 * The network side of an Application: its socket settings, the executors its connections run
 * on, and the tables of open channels, trackers and connectors that the packet layer shares
 * (all guarded by receiveBytesTimer).
 */
public final class SocketSystem {
	/** Largest payload of one UDP datagram on an Ethernet path. */
	private static final int DATAGRAM_CAPACITY = 1472;
	private static final ServerConfig DEFAULTS = new ServerConfig((ServerConfig) null);

	public final ServerConfig socketSettings;
	public final Connection2 rootConnection;
	/** Where sends go when socketSettings.sendInThread is set. */
	public final Connection2 connectionFactory;
	public final ConnectionFactory4 connections;
	public final ConnectionFactory6 streams;
	public final ConnectionFactory registry;
	public final ConnectionFactory3 connectors;
	/** Lock of the tables below. */
	public final Object receiveBytesTimer = new Object();
	/** Open slot channels by their key. */
	public final HashArrayMap sendCount = new HashArrayMap();
	/** Request trackers by their key. */
	public final HashArrayMap trackers = new HashArrayMap();
	/** Lock of sendBytes. */
	public final Object sendBytesTimer = new Object();
	/** HTTP routers by their descriptor. */
	public final HashArrayMap sendBytes = new HashArrayMap();
	/** Lock of pingLatency. */
	public final Object pingLatencyTimer = new Object();
	/** Stream groups by their route. */
	public final HashArrayMap pingLatency = new HashArrayMap();
	/** Idle connection handlers by their protocol. */
	public final HashMap<Object, Object> receiveBytes = new HashMap<Object, Object>();
	public Router router;
	public StreamSession3 proxyHandler;
	private final ProxyConfig proxyConfig;

	public SocketSystem(ConfigBase owner, ConnectionFactory6 streams, ConnectionFactory4 connections, ConnectionFactory registry, ConnectionFactory3 connectors, IpAddress proxyInfo) {
		ServerConfig settings;
		try {
			settings = new ServerConfig(owner.getConfig(), proxyInfo != null);
		} catch (ParseException2 e) {
			Log2.log(e, "socket settings: " + e.getMessage(), 10, "socksys");
			settings = DEFAULTS;
		}
		this.socketSettings = settings;
		this.rootConnection = owner.getExecutor();
		this.connectionFactory = rootConnection;
		this.streams = streams;
		this.connections = connections;
		this.registry = registry;
		this.connectors = connectors;
		this.proxyConfig = new NoProxyRule(0, this);
	}

	public static ServerConfig getDefaultSettings() {
		return DEFAULTS;
	}

	/** Starts the monitor on the root connection. */
	public void start() {
		rootConnection.submit(new StartTask4(this));
	}

	/** Logs how many channels and trackers are open. */
	static void runMonitor(SocketSystem system) {
		synchronized (system.receiveBytesTimer) {
			Log2.log("socket system: " + system.sendCount.size() + " channels, " + system.trackers.size() + " trackers", 15, "socksys");
		}
	}

	public ProxyConfig getProxyConfig() {
		return proxyConfig;
	}

	/** The address the sockets send from. */
	public IpAddress getAddress() {
		return socketSettings.srcAddress;
	}

	/** Where target is reached; no address translation is configured, so target itself. */
	public HostPort2 resolveHost(HostPort2 target) {
		return target;
	}

	/** The largest payload one packet may carry. */
	public int capacity() {
		return DATAGRAM_CAPACITY;
	}
}
