/*
 * Describes an HTTP endpoint as a resolvable target node plus a path prefix, an optional Host
 * value and a nodelay mode, and turns requests into calls, transfers or raw connections to it.
 * Before a request is encoded it is rewritten with the route's path, its Host and, when proxied,
 * an absolute URL; afterwards it is restored to its earlier state. connect chooses between a
 * proxy, a Host lookup and the target node, and attaches each resulting session to the
 * RequestBuilder through a WriteTask2 listener. Routes are not changed in place: withTarget,
 * withPath and withFlag return new instances, and createRoutes builds one route per resolved
 * address.
 */
package prirono;

import prirono.collection.util.HashArrayMap;
import prirono.collection.util.LinkedNodeList;
import prirono.collection.util.MapCollection;
import prirono.util.ArrayUtils;
import prirono.util.OctoBuffer;
import prirono.util.ParseException2;
import prirono.util.StringCodec;
import prirono.util.Tasks;
import prirono.util.TextAppender;
import prirono.util.TextBuilder;
import prirono.util.xml.XmlNode;

public final class HttpRoute extends Node {
	/**
	 * Target the route connects to; getParent also returns it.
	 */
	public final ResolvableNode node;
	public final String path;
	/**
	 * Host header value; null when none was given, and an empty string is turned into null.
	 */
	public final String host;
	/**
	 * Bit mask that toXml maps as 16 read, 32 write and 48 both; 0 is omitted and any other value
	 * is logged.
	 */
	public final int nodelayMode;

	
	/**
	 * The transport's handlers may supply the call. When they return null, the request goes
	 * through fetchWith and the result is wrapped in a ContentLengthRequest.
	 */
	public AbstractRequest sendRequest(ConnectionContext transport, ConnectOptions proxy,
			HttpRequestHeader request) {
		validateRequest(request);
		AbstractRequest call = transport.getChannel().createCall(
				transport, this, proxy, request);
		return call == null ? new ContentLengthRequest(
				fetchWith(transport, proxy, request)) : call;
	}

	/**
	 * Builds the listener through HttpRouter using this route's filter option, logging first when
	 * socket logging is on.
	 */
	public RequestListener newRequest(ConnectionContext transport) {
		if (transport.system.socketSettings.logEnabled)
			Log2.log((Object) ("{%]rN1" + this), 15, "{%]ZSx");

		return HttpRouter.createListener(transport, this,
				(PairComparator) getOption(Setting.filter));
	}

	/**
	 * The TCP endpoint comes from toEndpoint, and the address's text becomes the Host value.
	 */
	public HttpRoute(String root, HostPort address) {
		this(toEndpoint(address), root, address.toString());
	}
	
	/**
	 * Encodes the request the way it goes on the wire for this route. The path is prefixed, and
	 * made absolute when proxied. Host is forced. A proxy with an authenticator upgrades HTTP/1.0
	 * to HTTP/1.1 with Connection: close, and the proxy encoding is used. The route's
	 * authorization is added. Returns null for a null request.
	 */
	private OctoBuffer prepareHeaders(
			Connection2 context,
			ConnectOptions proxy, HttpRequestHeader request) {
		OctoBuffer buffer=null;

		if (request != null) {
			validateRequest(request);

			String originalPath = request.getPath();
			String originalVersion = request.getVersion();
			String originalHost = request.getHeader("Host");
			String originalConnection = request.getHeader("Connection");
			String originalAuthorization = request.getHeader("Authorization");

			setRequestUrl(proxy != null, request, originalPath);
			request.setHeader("Host", host != null ? host : node
					.root().toString());

			// True only for a proxy with an authenticator; it selects the proxy encoding even when
			// the version is left alone.
			boolean force10 = proxy != null && proxy.authenticator != null;
			if (force10) {
				String version = request.getVersion();
				if (version != null
						&& version.equals("HTTP/1.0")) {
					request.setVersion("HTTP/1.1");
					request.setHeader("Connection", "close");
				}
			}

			String authorization = (String) getOption(Setting.authorization);
			if (authorization != null)
				RequestBuilder.addAuthorization(context, request, authorization);

			buffer = force10 ? request.encodeForProxy() : request.encode();

			// Undoes every change made above, so encoding the same request again never stacks path
			// prefixes or keeps the added headers.
			request.setPath(originalPath);
			request.setVersion(originalVersion);
			request.restoreHeader("Host", originalHost);
			request.restoreHeader("Connection", originalConnection);
			request.restoreHeader("Authorization", originalAuthorization);
		}
		
		return buffer;
	}

	@Override
	public Node getParent() {
		return node;
	}

	void setRequestUrl(boolean absolute, HttpRequestHeader request, String requestPath) {
		TextBuilder url = new TextBuilder();

		if (absolute) {
			url.appendString("http://");
			if (usesHost()) {
				url.appendString(host);
			} else {
				url.appendString(node.root().toString());
			}
		}

		url.appendString(path);
		url.appendString(requestPath);

		request.setPath(url.toString());
	}

	/**
	 * Starts a raw connection and returns the builder that receives the stream or the failure; a
	 * null proxy fails at once with 40027. A TCP target with useProxy connects to the proxy
	 * address, through ConnectTask13 when the proxy authenticates. Otherwise a Host-based route
	 * tunnels through connectViaProxy, reuses a session that the channel already holds, or
	 * resolves the host and connects in ConnectTask8. Any other route connects to its own target.
	 */
	public RequestBuilder connect(ConnectionContext transport, ConnectOptions proxy,
			HttpRequestHeader request) {
		if (transport.system.socketSettings.logEnabled)
			Log2.log((Object) ("{%]Z1I" + this + "{%]OvC" + proxy),
					15, "{%]ZSx");
		RequestBuilder builder = new RequestBuilder(transport, this);

		if (proxy == null) {
			builder.fail(40027);
			return builder;
		}

		OctoBuffer buffer;
		if (node instanceof TcpAddress2 && proxy.useProxy) {
			TcpAddress2 proxyRoute = new TcpAddress2(proxy.proxyAddress);
			// Headers are encoded in proxy form here, so the request line carries an absolute URL.
			buffer = prepareHeaders(transport.connection, proxy, request);
			if (proxy.authenticator != null) {
				new ConnectTask13(this, transport,
						proxyRoute.connect(transport, ConnectOptions.DIRECT), proxy, buffer,
						request, builder).start();
			} else {
				dispatch(builder, true, proxyRoute, ConnectOptions.DIRECT, buffer);
			}
		} else {
			buffer = prepareHeaders(transport.connection, null, request);
			if (usesHost()) {
				HostPort hostAddress;

				try {
					// Port 80 is the default; a host that fails to parse fails the builder with
					// 40037.
					hostAddress = new HostPort(80, host);
				} catch (ParseException2 e) {
					Log2.report(e, "{%]yyJ" + host
							+ "{%]8wZ", 12, "{%]ZSx");
					builder.fail(40037);
					return builder;
				}

				if (proxy.useConnect) {
					attachStream(builder, false,
							TcpAddress2
									.connectViaProxy(
											transport,
											node,
											hostAddress.toString(),
											proxy, buffer));
				} else {
					TransferSession session =
							transport.getChannel()
							.acquire(transport, hostAddress, buffer);
					// acquire may return null. In that case the resolver is subscribed to the
					// builder before it starts, and the connect task is queued on the resolver.
					if (session != null) {
						attachStream(builder, false, session);
					} else {
						AddressResolver resolver =
								new AddressResolver(
										transport.connection,
										hostAddress);
						builder.subscribe(resolver);
						resolver.start();
						resolver
								.enqueue(new ConnectTask8(
										this,
										builder,
										resolver,
										hostAddress, buffer));
					}
				}
			} else {
				dispatch(builder, false, node, proxy, buffer);
			}
		}
		return builder;
	}
	
	/**
	 * Builds one route per resolved address, sorted in natural order, all sharing the root and
	 * port. Credentials before '@' in hostSpec become a Basic authorization attribute and are
	 * removed from the Host value. With no addresses, a single route on IpAddress.ANY is made.
	 */
	public static HttpRoute[] createRoutes(AddressResolver resolver, 
			String root, String hostSpec, int port) {
		AttributeEntry authorization = null;
		int at = hostSpec.indexOf('@');
		if (at >= 0) {
			String credentials = hostSpec.substring(0, at);
			hostSpec = hostSpec.substring(at + 1);
			// Base64 of the credential text; for example "u:p" gives "Basic dTpw".
			String header = "Basic "
					+ StringCodec.toBase64(StringCodec
							.toBytes(credentials));
			authorization = new AttributeEntry(header,
					Setting.authorization);
		}

		IpAddress[] addresses = resolver.allAddresses();

		if (addresses.length == 0) {
			addresses = new IpAddress[] { IpAddress.ANY };
		} else {
			ArrayUtils.sortNatural(addresses);
		}

		HttpRoute[] routes = new HttpRoute[addresses.length];
		for (int index = 0; index < addresses.length; index++) {
			HostPort2 endpoint =
					new HostPort2(addresses[index], port);
			HttpRoute route =
					new HttpRoute(endpoint, root, hostSpec);
			if (authorization != null)
				route = route.withTarget(authorization);

			String id =
					addresses.length == 1 ? "http"
							: "http-"
									+ addresses[index]
											.toString()
											.replace('.', '-');
			routes[index] =
					route.withTarget(new AttributeEntry(id,
							Setting.serverId));
		}
		return routes;
	}

	@Override
    protected XmlNode toXml(HashArrayMap attrs) {
		LinkedNodeList children = new LinkedNodeList();

		attrs.put("root", path);

		if (host != null)
			attrs.put("host", host);

		switch (nodelayMode) {
		case 0: break;
		case 48: attrs.put("nodelay", "both"); break;
		case 16: attrs.put("nodelay", "read");  break;
		case 32: attrs.put("nodelay", "write");  break;
		default: Log2.log((Object) ("{%]yRt" + nodelayMode), 5, "{%]ZSx");
		}
		
		if (!usesHost() ){
			if (node instanceof TcpAddress2 && matches(node)) {
				TcpAddress2 tcpAddress = (TcpAddress2) node;
				tcpAddress.writeTcpOptions(attrs);
			} else {
				children.add(node.toXml());
			}
		}
		return new XmlNode("http", attrs, children);
	}

	/**
	 * Trailing slashes are removed and a leading one is added, so "api/" becomes "/api" and "/"
	 * becomes "". A null path gives "", and "?" and ":" stay bare.
	 */
	public HttpRoute(ResolvableNode target, String hrefOverride,
			String hostOverride, int nodelayMode) {
		super(null);

		String root = hrefOverride;
		if (root != null) {
			while (root.endsWith("/")) {
				root = root.substring(0, root.length() - 1);
			}

			if (root.length() > 0 && !root.startsWith("/") &&
					!root.equals("?") && !root.equals(":")) {
				root = "/" + root;
			}
		} else {
			root = "";
		}

		String host = hostOverride != null && hostOverride.length() == 0 ? 
				null : hostOverride;

		this.node = target;
		this.path = root;
		this.host = host;
		this.nodelayMode = nodelayMode;
	}

	/**
	 * Connects to the given target with the builder's context and attaches the resulting session.
	 */
	private void dispatch(RequestBuilder builder, boolean absolute,
	                      ResolvableNode target, ConnectOptions proxy, OctoBuffer buffer) {
		attachStream(builder, absolute, target.connect(builder.context, proxy, buffer));
	}

	public RequestListener newRequestWithHandler(ConnectionContext transport, RequestHandler2 handler) {
		RequestListener call = newRequest(transport);
		call.onEvent(AbstractSessionFactory.create(handler));
		return call;
	}

	/**
	 * True only for a TCP target bound to the any-address with a Host set; in that case connect
	 * and setRequestUrl use the Host name instead of the target address.
	 */
	public boolean usesHost() {
		return node instanceof TcpAddress2 && host != null 
				&& node.root().getAddress().isAny();
	}

	/**
	 * Compares by reference and returns this when the option changes neither the target nor the
	 * attributes.
	 */
	public HttpRoute withTarget(TransformOption option) {
		ResolvableNode mapped = option.applyTo(node);
		MapCollection mappedAttributes = option.normalize(this);
		return (mapped != node || mappedAttributes != attributes) ? 
				new HttpRoute(mapped, path, this, mappedAttributes) : this;
	}

	/**
	 * Reports only a POST whose execute() returns 0 on a route without allowEmptyPost; the request
	 * still goes ahead.
	 */
	private void validateRequest(HttpRequestHeader request) {
		if ((request.isPost())
				&& (request.execute() == 0)
				&& (getOption(
						Setting.allowEmptyPost) == 
						null))
			Log2.report(request, "{%]Ggv",
					5, "{%]ZSx");
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields that matches compares, so matching routes hash equally.
		int hash = node.hashCode()
				+ path.hashCode();
		if (host != null)
			hash += 5 * host.hashCode();
		return hash - 29934813;
	}

	/**
	 * Resolves the proxy for this route from the transport's proxy configuration, then sends.
	 */
	public AbstractRequest send(Connection2 context, HttpRequestHeader request) {
		ConnectionContext transport = context.getTransport();
		return sendRequest(transport, transport.getProxyConfig()
				.resolve(this), request);
	}
	@Override
    public int getFlags() {
		// TCP targets report flag value 4; other targets pass their own flags through.
		return node instanceof TcpAddress2 ? 4
				: node.getFlags();
	}
	public HttpRoute(HostPort2 endpoint, String root, String host,
                     int nodelayMode) {
		this(new TcpAddress2(endpoint), root, host, nodelayMode);
	}

	@Override
	public TextAppender transform(TextAppender out) {
		if (usesHost()) {
			out.appendOrNull(host);
		} else {
			node.transform(out);
		}
		return out.appendOrNull("/HTTP").appendOrNull(path);
	}

	/**
	 * The marker argument is ignored; this delegates to the copying constructor.
	 */
	HttpRoute(ResolvableNode node, String path,
	                 HttpRoute source, MapCollection attributes, HttpRoute marker) {
		this(node, path, source, attributes);
	}

	@Override
	public boolean matches(Object other) {
		boolean equal = false;

		if ((other instanceof HttpRoute)) {
			HttpRoute route = (HttpRoute) other;
			equal = (node.equals(route.node)) && (path.equals(route.path))
					&& ((host == null) ? route.host == null
							: host.equals(route.host));
		}

		return equal;
	}

	@Override
	public int getPriority() {
		// Ranks 30 above its target.
		return node.getPriority() + 30;
	}

	/**
	 * A host that does not parse as an IpAddress gives HostPort2.ANY.
	 */
	private static HostPort2 toEndpoint(HostPort address) {
		HostPort2 endpoint;
		try {
			IpAddress ip = new IpAddress(address.getHost());
			endpoint = new HostPort2(ip, address.getPort());
		} catch (ParseException2 e) {
			endpoint = HostPort2.ANY;
		}

		return endpoint;
	}

	/**
	 * Copies host and nodelay mode from source while taking a new target, path and attributes. The
	 * path is used as given, without the normalising done by the public constructor.
	 */
	HttpRoute(ResolvableNode node, String path,
			HttpRoute source, MapCollection attributes) {
		super(attributes);
		this.node = node;
		this.path = path;
		this.host = source.host;
		this.nodelayMode = source.nodelayMode;
	}

	public static HttpRoute[] createRoutesFor(
			AddressResolver resolver, HostPort address) {
		return createRoutes(resolver, "",
				address.getHost(), address.getPort());
	}

	public HttpRoute(HostPort2 endpoint, String root, String host) {
		this(new TcpAddress2(endpoint), root, host);
	}

	/**
	 * The builder's subscription finishes the session, so the session must also be a Finishable or
	 * the cast throws. The WriteTask2 carries whether the request line is absolute.
	 */
	private void attachStream(RequestBuilder builder, boolean absolute, TransferSession session) {
		builder.setSubscription(Tasks.asRunnable((Finishable) session));
		session.addListener(new WriteTask2(this, builder, session, absolute));
	}

	public AbstractTransfer fetch(Connection2 context, HttpRequestHeader request) {
		ConnectionContext transport = context.getTransport();
		return fetchWith(transport, transport.getProxyConfig()
				.resolve(this), request);
	}

	/**
	 * Adds allowEmptyPost=TRUE unless a value is already set, which stops validateRequest from
	 * reporting empty POSTs.
	 */
	public HttpRoute withFlag() {
		HttpRoute route;
		if (getOption(Setting.allowEmptyPost) == null)
			route = withTarget(new AttributeEntry(
					Boolean.TRUE,
					Setting.allowEmptyPost));
		else {
			route = this;
		}
		return route;
	}

	/**
	 * Falls back to AbstractTransfer2 when the channel creates no transfer; sendRequest wraps the
	 * result of this path.
	 */
	public AbstractTransfer fetchWith(ConnectionContext transport,
			ConnectOptions proxy, HttpRequestHeader request) {
		validateRequest(request);

		AbstractTransfer transfer = transport.getChannel().createTransfer(transport, this,
				proxy, request);

		return transfer == null ? AbstractTransfer2.create(
				transport, this, proxy, request) : transfer;
	}

	public RequestListener newRequestWithListener(ConnectionContext transport, ValueLookup listener) {
		RequestListener call = newRequest(transport);
		call.onEvent(listener);
		return call;
	}

	/**
	 * Alias for newRequestWithListener.
	 */
	public RequestListener request(ConnectionContext transport, ValueLookup listener) {
		return newRequestWithListener(transport, listener);
	}

	/**
	 * Nodelay mode defaults to 0, which toXml omits.
	 */
	public HttpRoute(ResolvableNode node, String path,
			String host) {
		this(node, path, host, 0);
	}

	@Override
	public Node transform(TransformOption option) {
		return withTarget(option);
	}

	/**
	 * Keeps target, host, nodelay mode and attributes. newPath is taken verbatim, so callers add
	 * their own slash.
	 */
	public HttpRoute withPath(String newPath) {
		return new HttpRoute(node, newPath, this,
				attributes);
	}

	/**
	 * Static access to the private dispatch.
	 */
	static void dispatchTo(HttpRoute route, RequestBuilder builder, boolean absolute, ResolvableNode target, ConnectOptions proxy, OctoBuffer buffer) {
		route.dispatch(builder, absolute, target, proxy, buffer);
	}
}
