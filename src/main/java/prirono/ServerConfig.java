/*
 * Socket-system settings parsed from an XML element, with defaults from
 * SocketSystem.getDefaultSettings. The parsing constructor reads the logging and send-thread
 * flags, a source address that must be present and non-loopback unless proxies are used, and a
 * comma-separated UDP port list. It also builds SSL and NAT sub-configs and maps every
 * srcaddr.-prefixed attribute to an address. The no-argument constructor supplies fixed built-in
 * values.
 */
package prirono;

import prirono.collection.util.BidirectionalCursor;
import prirono.collection.util.HashArrayMap;
import prirono.util.ParseException2;
import prirono.util.PropertyDump;
import prirono.util.ValueParser;
import prirono.util.xml.XmlElement2;

public final class ServerConfig {
	/**
	 * Extra source addresses keyed by the attribute name after srcaddr., e.g. srcaddr.eth0 is
	 * stored under eth0.
	 */
	public final HashArrayMap attributes = new HashArrayMap();

	public boolean logEnabled;

	public boolean logBadClients;

	public final boolean sendInThread;

	public final int[] ports;

	final IpAddress srcAddress;

	public final Object proxyHandler;

	public final NatConfig adConfig;

	ServerConfig(final XmlElement2 properties, final boolean useProxy) throws ParseException2 {
		this.logEnabled = ValueParser.getBooleanOrDefault(properties, "socksys.log", SocketSystem.getDefaultSettings().logEnabled);

		this.logBadClients = ValueParser.getBooleanOrDefault(properties, "socksys.logBadClients", SocketSystem.getDefaultSettings().logBadClients);

		this.sendInThread = ValueParser.getBooleanOrDefault(properties, "socksys.sendDatagramsInOtherThread", SocketSystem.getDefaultSettings().sendInThread);

		this.srcAddress = ValueParser.getAddressOrDefault(properties, "srcaddr", (IpAddress) null);

		// The address rules apply only when no proxy is used; with a proxy, srcAddress may stay
		// null.
		if (!useProxy) {
			if (this.srcAddress == null) {
				throw new ParseException2(properties, "srcaddr attribute must be present when we're not using proxies");
			}

			if (this.srcAddress.isLoopback()) {
				throw new ParseException2(properties, "srcaddr is not allowed to belong to localhost. If UDP is not needed use 255.255.255.255 instead.");
			}
		}

		// For example, "5000,5001" gives {5000, 5001}; when the split yields nothing, the default
		// ports are kept.
		final String[] ports = PropertyDump.split(properties.getAttributeOrDefault("PreferredUdpPorts", ""), ',', false);

		if (ports.length != 0) {
			this.ports = new int[ports.length];

			try {
				for (int i = 0; i < ports.length; i++) {
					this.ports[i] = ValueParser.parseInt(ports[i]);
				}
			} catch (final ParseException2 e) {
				// One bad entry rejects the whole list, rethrown with the attribute name attached.
				throw new ParseException2(properties, "PreferredUdpPorts", e.getMessage());
			}
		} else {
			this.ports = SocketSystem.getDefaultSettings().ports;
		}

		this.proxyHandler = new SslConfig(properties);

		this.adConfig = new NatConfig(properties);

		final BidirectionalCursor iter = properties.getAttributeIterator();

		while (iter.hasNext()) {
			final String attribkey = (String) iter.next();

			if (attribkey.startsWith("srcaddr.")) {
				// Keys are interned, and each value is parsed again from the full attribute name.
				this.attributes.put(attribkey.substring("srcaddr.".length()).intern(), ValueParser.getAddress(properties, attribkey));
			}
		}
	}

	ServerConfig(final ServerConfig other) {
		this();
	}

	ServerConfig() {
		this.logEnabled = false;

		this.logBadClients = true;

		this.sendInThread = false;

		// Built-in defaults: logging off, bad-client logging on, port 8247 and the IPv4 loopback
		// source address.
		this.ports = new int[] { 8247 };

		this.srcAddress = IpAddress.LOOPBACK4;

		this.proxyHandler = null;

		this.adConfig = new NatConfig();
	}
}
