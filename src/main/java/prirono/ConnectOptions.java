package prirono;

import prirono.platform.AuthenticatorBase;

/**
 * How a connect is routed: DIRECT (no proxy), DEFAULT (the configured route), a proxy to go
 * through, or one option per child of a node with several children.
 */
public final class ConnectOptions {
	/** The proxy end of a route: where to connect, and whether over TLS. */
	public static final class Target {
		public final HostPort2 address;
		public final boolean secure;

		public Target(HostPort2 address, boolean secure) {
			this.address = address;
			this.secure = secure;
		}
	}

	/** Hands out the authenticator that a proxy asks for. */
	public interface AuthenticatorSource {
		AuthenticatorBase getAuthenticator();
	}

	public static final ConnectOptions DIRECT = new ConnectOptions("direct", null, false, null, false);
	public static final ConnectOptions DEFAULT = new ConnectOptions("default", null, false, null, false);

	private final String name;
	private final ConnectOptions[] children;
	/** The proxy, or null to connect directly. */
	public final Target target;
	public final HostPort2 proxyAddress;
	public final Object proxy;
	public final Object route;
	/** A tunnel request already built by the caller, so none is queued. */
	public final Object prebuilt;
	public final boolean useProxy;
	public final boolean proxyEnabled;
	/** Tunnel with CONNECT instead of sending absolute URLs to the proxy. */
	public final boolean useConnect;
	public final AuthenticatorSource authenticator;
	public final AuthenticatorSource authFactory;
	private final boolean verbose;

	private ConnectOptions(String name, Target target, boolean useConnect, AuthenticatorSource authenticator, boolean verbose) {
		this.name = name;
		this.children = null;
		this.target = target;
		this.proxyAddress = target == null ? null : target.address;
		this.proxy = target;
		this.route = target;
		this.prebuilt = null;
		this.useProxy = target != null;
		this.proxyEnabled = target != null;
		this.useConnect = useConnect;
		this.authenticator = authenticator;
		this.authFactory = null;
		this.verbose = verbose;
	}

	/** Through the proxy at target. */
	public ConnectOptions(Target target, boolean useConnect, AuthenticatorSource authenticator) {
		this("proxy " + target.address, target, useConnect, authenticator, false);
	}

	/** One option per child; a null entry means that child is not offered. */
	public ConnectOptions(ConnectOptions[] children) {
		this.name = "children";
		this.children = children;
		this.target = null;
		this.proxyAddress = null;
		this.proxy = null;
		this.route = null;
		this.prebuilt = null;
		this.useProxy = false;
		this.proxyEnabled = false;
		this.useConnect = false;
		this.authenticator = null;
		this.authFactory = null;
		this.verbose = false;
	}

	public boolean hasProxy() {
		return target != null;
	}

	public boolean isVerbose() {
		return verbose;
	}

	/** The options of each of n children: this composite's own, or this option for each. */
	public ConnectOptions[] forChildren(int n) {
		ConnectOptions[] each = new ConnectOptions[n];
		for (int i = 0; i < n; i++) {
			each[i] = children == null ? this : i < children.length ? children[i] : null;
		}
		return each;
	}

	public ConnectOptions[] split(int n) {
		return forChildren(n);
	}

	/** What routing this way adds to a route's priority: going through a proxy costs more. */
	public int getCost() {
		return target == null ? 0 : 10;
	}

	@Override
	public String toString() {
		return name;
	}
}
