package prirono;

import prirono.util.ParseException2;
import prirono.util.ValueParser;
import prirono.util.xml.XmlElement2;
import prirono.util.xml.XmlNode;

/**
 * The proxy given by a proxyConfig element: TCP connects go through the HTTP proxy at the proxy
 * attribute, tunnelled with CONNECT unless connect is false, over TLS when secure is true. Without
 * a proxy attribute connects go direct. UDP can't pass an HTTP proxy, so UDP endpoints then
 * resolve to null. The priority is the packet size (mtu) that fits the route.
 */
public final class ProxyConfig2 extends ProxyConfig {
	private final HostPort2 proxy;
	private final boolean secure;
	private final boolean useConnect;
	private final boolean enabled;
	private final int mtu;
	private final int hash;

	ProxyConfig2(XmlElement2 src) throws ParseException2 {
		src.checkName("proxyConfig");
		this.proxy = src.hasAttribute("proxy") ? ValueParser.getEndpoint(src, "proxy") : null;
		this.secure = ValueParser.getBooleanOrDefault(src, "secure", false);
		this.useConnect = ValueParser.getBooleanOrDefault(src, "connect", true);
		this.enabled = ValueParser.getBooleanOrDefault(src, "enabled", true);
		this.mtu = ValueParser.getIntOrDefault(src, "mtu", 1272);
		this.hash = this.hashWithSalt();
	}

	/**
	 * The proxy at key, as a probe through it found it at time: tunnelled with CONNECT, enabled
	 * only when the proxy let the probe through without asking for authentication.
	 */
	ProxyConfig2(HostPort2 key, long time, XmlNode result, boolean authRequired, boolean allowed) {
		this.proxy = key;
		this.secure = false;
		this.useConnect = true;
		this.enabled = allowed && !authRequired;
		this.mtu = 1272;
		this.hash = this.hashWithSalt();
	}

	@Override
	public XmlNode toNode() {
		XmlNode node = new XmlNode("proxyConfig");
		if (proxy != null) {
			node.setAttribute("proxy", proxy.toString());
		}
		node.setAttribute("secure", "" + secure);
		node.setAttribute("connect", "" + useConnect);
		node.setAttribute("enabled", "" + enabled);
		node.setAttribute("mtu", "" + mtu);
		return node;
	}

	/**
	 * Like NoProxyRule, only the root node decides: TCP addresses go through the proxy (or direct
	 * without one), UDP endpoints only direct, and other nodes through resolveAll.
	 */
	@Override
	public ConnectOptions resolve(Node route) {
		if (!enabled) {
			return null;
		}
		Node parent;
		while ((parent = route.getParent()) != null) {
			route = parent;
		}
		if (route instanceof UdpEndpoint) {
			return isDirect() ? ConnectOptions.DEFAULT : null;
		}
		if (route instanceof TcpAddress2) {
			return isDirect() ? ConnectOptions.DEFAULT
					: new ConnectOptions(new ConnectOptions.Target(proxy, secure), useConnect, null);
		}
		return resolveAll(route);
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public int hashCode() {
		return hash;
	}

	@Override
	public int getPriority() {
		return mtu;
	}

	@Override
	public boolean isDirect() {
		return proxy == null;
	}

	@Override
	public String toString() {
		return this.toNode().toString();
	}
}
