/*
 * Parses an XML element tree into address nodes and collects them into a ServerAddressSet.
 * parseAddresses makes a parser for the root element and calls parseElement, which dispatches on
 * the tag name. Container tags recurse through parseChildrenInto, which makes a new parser per
 * child element with the same error level and appends to the same buffer. Leaf tags build node
 * arrays, wrap them in layers, and finish with applyProperties, which copies matching attributes
 * onto each node and stamps it with its source element. Every error goes through handleError,
 * where a negative error level makes it fatal and any other level logs it and parsing continues.
 */
package prirono;

import prirono.util.ParseException2;
import prirono.util.PropertyDump;
import prirono.util.SourceLocated;
import prirono.util.xml.XmlNode;
import prirono.util.xml.XmlElement2;

public final class AddressParser implements ConnectionLabel2 {

	/**
	 * Cached once because values() returns a new array on every call, and applyProperties scans it
	 * for every node.
	 */
	private static final Setting[] PROPERTIES = Setting.values();

	/**
	 * With a negative errorLevel every reported error is rethrown. Otherwise it is logged at that
	 * level and the caller carries on, so methods such as failAttribute return normally.
	 */
	private void handleError(ParseException2 e) throws ParseException2 {
		if (this.errorLevel<0) throw e;
		Log2.log(e.getMessage(), errorLevel, "{%]ElU");
	}

	/**
	 * Anything thrown before out.appendArray is reached leaves this element with no output. The
	 * catch blocks turn both exception kinds into a ParseException2 located at this element before
	 * handing it to handleError.
	 */
	private void parseElement(prirono.collection.util.CircularBuffer out) throws prirono.util.ParseException2 {
		try {
			int i;
			String tag = element.getName();
			if ("alternatives"==tag) {
				parseChildrenInto(out);
			} else if ("serveraddrs"==tag) {
				// With an id, the children are parsed into a separate buffer so that each
				// resulting node can carry the id as serverId before it is appended. Without one,
				// the children go straight into out.
				if (element.hasAttribute("id")) {
					prirono.collection.util.CircularBuffer children = parseChildren();
					AttributeEntry property = new AttributeEntry(element.getRequiredAttribute("id"), Setting.serverId);
					while(!children.isEmpty()) {
						Node addr = ((Node) children.pollFirst()).applyPropertyEntry(property);
						out.addLast(addr);
					}
				} else {
					parseChildrenInto(out);
				}
			} else {
				Node[] addrs;
				if ("udp"==tag) {
					addrs = parseDatagramIps(false);
				} else if ("prefixgram"==tag) {
					// The value is discarded, because applyDatagramPrefix reads prefix itself with
					// a default of -1. This call matters only for what getRequiredAttribute does
					// when the attribute is absent.
					element.getRequiredAttribute("prefix");
					ProtocolFactory[] grams = parseDatagrams();
					addrs = applyDatagramPrefix(grams,false);
				} else if ("gridgram"==tag) {
					ProtocolFactory[] grams = parseDatagrams();
					addrs = grams;
					// addrs aliases grams, so wrapping each datagram in place also updates addrs.
					// The threshold is 65533 when the attribute is absent.
					int threshold = prirono.util.ValueParser.getIntOrDefault(element, "threshold", 65533);
					for(i = 0; i<addrs.length; i++) grams[i] = new ThresholdGram(threshold, grams[i]);
				} else if ("octogram"==tag) {
					ProtocolFactory[] grams;
					// An empty element takes its endpoints from its own ip/ipp attributes and gets
					// the prefix layer. A non-empty one requires datagram children. Both paths
					// then get the octoport layer.
					if (isEmptyElement()) {
						grams = applyDatagramPrefix(parseDatagramIps(true), true);
					} else {
						grams = parseDatagramAddrs();
					}
					
					addrs = applyOctoPort(grams, false);
				} else if ("tcp"==tag) {
					addrs = parseTcpAddrs(false);
				} else if ("octostream"==tag) {
					ProtocolFactory[] grams;
					// With octoport, the chain is built from this element's ip attributes
					// (endpoint, then prefix, then port). Without it, datagrams come from the
					// attributes or from the children. Either way, each datagram is wrapped with
					// the required protocol.
					if (element.hasAttribute("octoport"))
					{
						ProtocolFactory[] ips = parseDatagramIps(true);
						grams=    applyDatagramPrefix(ips, true);
						grams=applyOctoPort(grams, true);
					}
					else
					{
						grams = parseDatagrams();
					}
					String protocol = element.getRequiredAttribute("protocol");
					addrs = new ResolvableNode[grams.length];
					for(i = 0; i<grams.length; i++) addrs[i] = new OctostreamAddress(protocol, grams[i]);
				} else if ("prefixstream"==tag) {
					addrs = applyPrefix(parseStreams(), false);
				} else if ("splitstream"==tag || "heterosplit"==tag) {
					// Each child is parsed on its own by wrapping it in a synthetic choose node
					// with a fresh parser, so every child yields exactly one part. When a child
					// yields zero or several streams, they are folded into a ChooseNode that takes
					// this splitstream element's attributes.
					prirono.collection.util.Cursor cursor = element.getChildNodes().iterator();
					ResolvableNode[] parts = new ResolvableNode[cursor.size()];
					
					for(int k = 0; k<parts.length; k++) {
						XmlElement2 child = (XmlElement2) cursor.next(); 
						XmlNode wrapper = new XmlNode("choose");
						wrapper.addChild(child);
						AddressParser parser = new AddressParser(this.errorLevel, wrapper);
						
						ResolvableNode[] choices = parser.parseStreamAddrs();
						if (choices.length!=1) {
							choices=   new ResolvableNode[]{new ChooseNode(choices)};
							applyPropertiesAll(choices);
						}
						parts[k] = choices[0];
					}
					addrs = new ResolvableNode[]{new SplitStream(parts)};
				} else if ("choose"==tag) {
					// A single stream passes through unwrapped. Zero or several become one
					// ChooseNode.
					ResolvableNode[] choices = parseStreamAddrs();
					if (choices.length!=1) {
						addrs = new ResolvableNode[]{new ChooseNode(choices)};
					} else {
						addrs = choices;
					}
				} else if ("shaped"==tag) {
					ResolvableNode[] streams = parseStreamAddrs();
					addrs = streams;
					ShapedSpec spec = ShapedSpec.parse(element);
					for(i = 0; i<addrs.length; i++) streams[i] = new ShapedExpression(spec, streams[i]);
				} else if ("ssl"==tag) {
					ResolvableNode[] streams = parseStreams();
					addrs = streams;
					String keyAlias = element.getRequiredAttribute("keyAlias");
					String trustAliases = element.getRequiredAttribute("trustAliases");
					for(i = 0; i<addrs.length; i++) streams[i] = new SslConfig2(streams[i], keyAlias, trustAliases);
				} else if ("http"==tag) {
					addrs = parseHttpAddrs(false);
				} else if ("http10stream"==tag) {
					HttpRoute[] routes = parseHttpStreams();
					addrs = new ResolvableNode[routes.length];
					for(i = 0; i<routes.length; i++) addrs[i] = new Http10Channel(routes[i]);
				} else if ("httpstream"==tag) {
					HttpRoute[] routes = parseHttpStreams();
					addrs = new ResolvableNode[routes.length];
					for(i = 0; i<routes.length; i++) addrs[i] = new HttpStreamTransport(routes[i]);
				} else {
					// Caught below, so with a non-negative error level an unknown tag is logged
					// and skipped.
					throw new ParseException2(this.element, "Not a known SocketAddress element");
				}
				// prop is false here, which enables the settings flagged 16 in applyProperties on
				// top of the settings flagged 8.
				applyProperties(addrs, false);
				out.appendArray(addrs);
			}
		} catch(prirono.util.ParseException2 e) {
			handleError(e);
		} catch(prirono.util.ParseException e) {
			handleError(new ParseException2(this.element, e.getMessage()));
		}
	}
	

	private prirono.collection.util.CircularBuffer parseChildren() throws prirono.util.ParseException2 {
		prirono.collection.util.CircularBuffer result = new prirono.collection.util.CircularBuffer();
		parseChildrenInto(result);
		return result;
	}

	/**
	 * nodelay maps to mode bits: read gives 16, write gives 32, and both (or either order of the
	 * pair) gives 48. Absent or empty gives 0. An unrecognised value is reported, and if that is
	 * not fatal the mode stays 0.
	 */
	private HttpRoute[] parseHttpAddrs(boolean prop) throws ParseException2 {
		int i = 0;
		String root = element.getAttributeOrDefault("root", "");
		String host = element.getAttributeOrDefault("host", (String) null);
		int mode = 0;
		String nodelay = element.getAttributeOrDefault("nodelay", (String) null);
		if (null==nodelay || nodelay.equals("")) {
		} else if (nodelay.equals("read")) {
			mode = 16;
		} else if (nodelay.equals("write")) {
			mode = 32;
		} else if (nodelay.equals("both") || nodelay.equals("read,write") || nodelay.equals("write,read")) {
			mode = 48;
		} else {
			failAttribute("nodelay", "Unrecoginzed delay mode");
		}
		ResolvableNode[] streams;
		// A childless element with a host but no ip/ipp gets a single TCP target on IPv4 loopback.
		// Its port comes from new HostPort(80, host).
		if (element.getChildNodes().isEmpty() && !element.hasAttribute("ip") && !element.hasAttribute("ipp") && host!=null) {
			int port = new HostPort(80, host).getPort();
			HostPort2 endpoint = new HostPort2(IpAddress.LOOPBACK4, port);
			TcpAddress2 tcp = new TcpAddress2(endpoint);
			streams = new ResolvableNode[]{tcp};
			applyPropertiesAll(streams);
		} else {
			streams = parseStreams();
		}
		HttpRoute[] routes = new HttpRoute[streams.length];
		for(i = 0; i<streams.length; i++) routes[i] = new HttpRoute(streams[i], root, host, mode);
		// Routes get their own property pass only when prop is set, which parseHttpStreams does
		// for the inline case.
		if (prop) this.applyPropertiesAll(routes);
		return routes;
	}

	/**
	 * Children that are not datagram addresses are reported at the element they came from and
	 * removed. With fatal errors, the first one aborts instead.
	 */
	private ProtocolFactory[] parseDatagramAddrs() throws ParseException2 {
		prirono.collection.util.CircularBuffer result = parseChildren();
		for(prirono.collection.util.SeekableCursor cursor = result.nodeSet(); cursor.hasNext(); ) {
			Node addr = (Node) cursor.next();
			if (!(addr instanceof ProtocolFactory)) {
				handleError(addr, "This should be a datagram address but is not");
				cursor.removeCurrent();
			}
		}
		ProtocolFactory[] grams = new ProtocolFactory[result.size()];
		result.copyTo(grams);
		return grams;
	}

	/**
	 * Each parser is bound to exactly one element. Nested elements get their own parser, which
	 * inherits errorLevel.
	 */
	private AddressParser(int errorLevel, XmlElement2 element) {
		this.errorLevel = errorLevel;
		this.element = element;
	}

	/**
	 * ip plus a comma-separated port list gives one endpoint per port, so port="80,81" yields two
	 * endpoints with the same address. ipp gives exactly one. Having both, or neither, is an
	 * error.
	 */
	private HostPort2[] parseIpPorts() throws ParseException2 {
		int i = 0;
		HostPort2[] endpoints;
		if (element.hasAttribute("ip")) {
			IpAddress ip = prirono.util.ValueParser.getAddress(element, "ip");
			if (element.hasAttribute("ipp")) throw new ParseException2(element, "Has both ipp and ip attributes");
			
			String[] ports = PropertyDump.split(element.getRequiredAttribute("port"), ',', false);
			endpoints = new HostPort2[ports.length];
			while(i<ports.length) {try {
					endpoints[i] = new HostPort2(ip, prirono.util.ValueParser.parseInt(ports[i]));
					i++;
				} catch(ParseException2 e) {
					// Re-raised so that the error is located at this element rather than wherever
					// parseInt placed it.
					throw new ParseException2(element, e.getMessage());
				}}
		} else if (element.hasAttribute("ipp")) {
			HostPort2 endpoint = prirono.util.ValueParser.getEndpoint(element, "ipp");
			endpoints = new HostPort2[]{endpoint};
		} else {
			throw new ParseException2(element, "Must have ip or ipp attribute");
		}
		return endpoints;
	}

	/**
	 * Settings are selected by bits in their id. Bit 8 is always on, 16 when prop is false, and 32
	 * when the first node has no parent or its parent came from another element. Example:
	 * prop=false with a foreign parent gives 8|16|32 = 56. A matching attribute is parsed when the
	 * setting is enabled for the node; otherwise it is reported only if the id has bit 128.
	 */
	private void applyProperties(Node[] addrs, boolean prop) throws ParseException2 {
		if (addrs.length==0) return;
		int flags = 8;
		if (!prop) flags|=16;
		// Only the first node's parent decides whether bit 32 applies to the whole array.
		Node parent = addrs[0].getParent();
		if (parent==null || parent.getValue(Setting.location)!=this.element) {
			flags|=32;
		}
		for(int i = 0; i<addrs.length; i++) {
			Node addr = addrs[i];
			prirono.collection.util.HashArrayMap values = new prirono.collection.util.HashArrayMap();
			for(int p = 0; p<PROPERTIES.length; p++) {
				if ((PROPERTIES[p].id&flags)!=0 && element.hasAttribute(PROPERTIES[p].name)) {
					if (PROPERTIES[p].isEnabled(addr)) {
						values.put(PROPERTIES[p], PROPERTIES[p].parse(element));
					} else if ((PROPERTIES[p].id & 128)!=0) {
						failAttribute(PROPERTIES[p].name, new StringBuilder().append("This property does not apply to ").append(addr).toString());
					}
				}
			}
			// location is always set, and both handleError(Node, String) and the parent check
			// above read it back.
			values.put(Setting.location, this.element);
			// applyPropertyEntry returns the node to keep, so the array slot is overwritten.
			addrs[i] = addr.applyPropertyEntry(new CollectionOption(values));
		}
	}

	private ResolvableNode[] parseTcpAddrs(boolean prefix) throws ParseException2 {
		boolean flag = prirono.util.ValueParser.getBooleanOrDefault(element, "reuseAddr", false);
		HostPort2[] endpoints = parseIpPorts();
		ResolvableNode[] streams = new ResolvableNode[endpoints.length];
		for(int i = 0; i<endpoints.length; i++) streams[i] = new TcpAddress2(endpoints[i], flag);
		if (prefix) applyPropertiesAll(streams);
		return streams;
	}

	/**
	 * A prefix of "*" becomes 99999. A numeric value must lie within -32768..65535, except that an
	 * explicit 99999 is also accepted and is then indistinguishable from "*".
	 */
	private ResolvableNode[] applyPrefix(ResolvableNode[] streams, boolean prefix) throws ParseException2 {
		int i = 99999;
		if (!"*".equals(element.getAttributeOrDefault("prefix", ""))) {
			i = prirono.util.ValueParser.getInt(element, "prefix");
			if ((i>65535 || i<-32768) && i!=99999) throw new ParseException2(element, "prefix", "Prefix out of range");
		}
		for(int k = 0; k<streams.length; k++) streams[k] = new PrefixStream(i, streams[k]);
		if (prefix) applyPropertiesAll(streams);
		return streams;
	}

	/**
	 * Same filtering as parseDatagramAddrs, but for stream addresses.
	 */
	private ResolvableNode[] parseStreamAddrs() throws ParseException2 {
		prirono.collection.util.CircularBuffer result = parseChildren();
		for(prirono.collection.util.SeekableCursor cursor = result.nodeSet(); cursor.hasNext(); ) {
			Node addr = (Node) cursor.next();
			if (!(addr instanceof ResolvableNode)) {
				handleError(addr, "This should be a stream address but is not");
				cursor.removeCurrent();
			}
		}
		ResolvableNode[] streams = new ResolvableNode[result.size()];
		result.copyTo(streams);
		return streams;
	}

	/**
	 * The prefix defaults to -1. Zero and negative values pass, and any positive value is
	 * rejected.
	 */
	private ProtocolFactory[] applyDatagramPrefix(ProtocolFactory[] grams, boolean prefix) throws ParseException2 {
		int value = prirono.util.ValueParser.getIntOrDefault(element, "prefix", -1);
		if (value>0) throw new ParseException2(element, "prefix", "Prefix must be negative");
		for(int i = 0; i<grams.length; i++) grams[i] = new PrefixGram(value, grams[i]);
		if (prefix) applyPropertiesAll(grams);
		return grams;
	}

	/**
	 * Each child node is cast to XmlElement2 and parsed in document order, so the output order
	 * follows the XML.
	 */
	private void parseChildrenInto(prirono.collection.util.CircularBuffer out) throws prirono.util.ParseException2 {
		prirono.collection.util.Cursor cursor = element.getChildNodes().iterator();
		while(cursor.hasNext()) {
			XmlElement2 child = (XmlElement2) cursor.next();
			AddressParser parser = new AddressParser(this.errorLevel, child);
			parser.parseElement(out);
		}
	}

	/**
	 * Locates the error at the named attribute of this element.
	 */
	private void failAttribute(String s, String b) throws ParseException2 {
		handleError(new ParseException2(element, s, b));
	}

	/**
	 * A port of "*" becomes 99999. Any other value must parse as an int.
	 */
	private ProtocolFactory[] applyOctoPort(ProtocolFactory[] grams, boolean prefix) throws ParseException2 {
		int octoport = "*".equals(element.getAttributeOrDefault("octoport", "")) ? 99999 : prirono.util.ValueParser.getInt(element, "octoport");
		for(int i = 0; i<grams.length; i++) grams[i] = new PortAddress(octoport, grams[i]);
		if (prefix) applyPropertiesAll(grams);
		return grams;
	}

	/** True when the element has no children; ip/ipp attributes are then read from the element itself. */
	private boolean isEmptyElement() throws ParseException2 {
		boolean isEmpty;

		if (element.getChildNodes().isEmpty()) { isEmpty = true;
		} else {
		// If this is not fatal, the result is still false, so the children are used and the ip/ipp
		// attributes are ignored.
		if (element.hasAttribute("ip") || element.hasAttribute("ipp")) {
			failAttribute(element.hasAttribute("ip") ? "ip" : "ipp", "Cannot have ip/ipp attributes in non-empty element");
		}
		isEmpty = false;
		}
		return isEmpty;
	}

	private ProtocolFactory[] parseDatagramIps(boolean prefix) throws ParseException2 {
		HostPort2[] endpoints = parseIpPorts();
		ProtocolFactory[] grams = new ProtocolFactory[endpoints.length];
		for(int i = 0; i<endpoints.length; i++) grams[i] = new UdpEndpoint(endpoints[i]);
		if (prefix) applyPropertiesAll(grams);
		return grams;
	}

	/**
	 * Same filtering as parseDatagramAddrs, but for HTTP routes.
	 */
	private HttpRoute[] parseHttpList() throws ParseException2 {
		prirono.collection.util.CircularBuffer result = parseChildren();
		for(prirono.collection.util.SeekableCursor cursor = result.nodeSet(); cursor.hasNext(); ) {
			Node addr = (Node) cursor.next();
			if (!(addr instanceof HttpRoute)) {
				handleError(addr, "This should be an HTTP address but is not");
				cursor.removeCurrent();
			}
		}
		HttpRoute[] routes = new HttpRoute[result.size()];
		result.copyTo(routes);
		return routes;
	}

	/** The error is placed at the element the node was built from. */
	private void handleError(Node addr, String s) throws ParseException2 {
		// Works only for nodes already stamped by applyProperties, since the location setting is
		// read from the node.
		handleError((SourceLocated) addr.getValue(Setting.location), s);
	}

	private void handleError(SourceLocated id, String s) throws ParseException2 {
		handleError(new ParseException2(id, s));
	}

	private void applyPropertiesAll(Node[] addrs) throws ParseException2 {
		this.applyProperties(addrs, true);
	}

	/**
	 * Only a fatal error (a negative errorLevel) reaches the catch. It is logged and an empty set
	 * is returned, so callers never see the exception.
	 */
	public static ServerAddressSet parseAddresses(XmlElement2 element, int errorLevel) {
		ServerAddressSet result;
		try {
			prirono.collection.util.CircularBuffer addrs = new prirono.collection.util.CircularBuffer();
			new AddressParser(errorLevel, element).parseElement(addrs);
			Node[] nodes = new Node[addrs.size()];
			addrs.copyTo(nodes);
			result = ServerAddressSet.of(nodes);
		} catch(ParseException2 e) {
			Log2.log(e, "{%]sMC", 5, "{%]ElU");
			result = ServerAddressSet.EMPTY;
		}
		return result;
	}

	/**
	 * A root attribute means the route is described inline on this element. Otherwise HTTP routes
	 * come from the children.
	 */
	private HttpRoute[] parseHttpStreams() throws ParseException2 {return element.hasAttribute("root") ? parseHttpAddrs(true) : parseHttpList();}

	/**
	 * An empty element describes TCP endpoints through its own attributes. Otherwise the children
	 * must be streams.
	 */
	private ResolvableNode[] parseStreams() throws ParseException2 {return isEmptyElement() ? parseTcpAddrs(true) : parseStreamAddrs();}

	/**
	 * An empty element describes UDP endpoints through its own attributes. Otherwise the children
	 * must be datagrams.
	 */
	private ProtocolFactory[] parseDatagrams() throws ParseException2 {return isEmptyElement() ? parseDatagramIps(true) : parseDatagramAddrs();}

	/**
	 * A negative value makes every reported error fatal.
	 */
	final private int errorLevel;
	final private XmlElement2 element;

}
