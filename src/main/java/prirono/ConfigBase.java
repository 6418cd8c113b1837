package prirono;

import prirono.util.xml.XmlElement2;

/**
 * A running configuration of the engine (Application is the one there is): its settings, its
 * executor and network, and the stores and channels it hands out.
 */
public abstract class ConfigBase implements Clock {
	public abstract ObjectRegistry getRegistry();

	public abstract Object getSetting(String key);

	public abstract Object getSettingOr(String key, Object value);

	public abstract LogTarget getStore();

	public abstract StreamConnection openChannel(StreamFactory2 source);

	public abstract boolean isEnabled();

	/** The configuration document. */
	public abstract XmlElement2 getConfig();

	public abstract String getVariant();

	public abstract Connection2 getExecutor();

	/** The configuration's clock is its executor's. */
	public long currentTime() {
		return getExecutor().currentTime();
	}

	public abstract XmlRequestFactory getFileStore();

	public abstract NetAddress getAddress();

	public abstract SocketSystem getNetwork();

	public abstract String getClientId();

	public abstract String getProductName();

	/**
	 * Logs a warning once per key: the key is marked in the settings, and later calls with the
	 * same key stay quiet.
	 */
	public final void warn(String key, String message) {
		if (getSettingOr("warned." + key, message) == null) {
			Log2.log(message, 10);
		}
	}

	/**
	 * The host of a service: an "override.<service>" attribute of the configuration, up to its
	 * first space, else ServiceContext's default host (null instead when returnNull is set).
	 */
	public final String resolveHost(String service, boolean producer, boolean returnNull) {
		String override = getConfig().getAttribute("override." + service, (String) null);
		if (override == null) {
			return returnNull ? null : ServiceContext.defaultHost(service, producer);
		}
		override = override.trim();
		int space = override.indexOf(' ');
		return space >= 0 ? override.substring(0, space) : override;
	}

	/**
	 * The address of a service: resolveHost's host, with port unless the override names one. A
	 * malformed override is logged and the default host is taken.
	 */
	public final HostPort createAddress(String service, int port, boolean producer) {
		try {
			return new HostPort(port, resolveHost(service, producer, false));
		} catch (prirono.util.ParseException2 e) {
			Log2.log(getConfig().getName() + ": bad " + service + " address override: " + e.getMessage(), 5);
			return new HostPort(ServiceContext.defaultHost(service, producer), port);
		}
	}
}
