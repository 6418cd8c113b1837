package prirono;

import prirono.util.xml.XmlElement2;

/**
 * A running configuration of the engine (Application is the one there is): its settings, its
 * executor and network, and the stores and channels it hands out.
 */
public abstract class ConfigBase {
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

	public abstract XmlRequestFactory getFileStore();

	public abstract NetAddress getAddress();

	public abstract SocketSystem getNetwork();

	public abstract String getClientId();

	public abstract String getProductName();
}
