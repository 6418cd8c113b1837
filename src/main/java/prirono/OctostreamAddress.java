/*
 * Address node that layers an octostream protocol over a transport node; the protocol is picked by
 * name from a fixed table of three factories. connect routes through a proxy for a UDP port
 * transport without a prefix, and otherwise creates a TransferSession and hands a FrameDelivery to
 * the transport's task. connectWith answers an incoming frame with a LinkConnection. Hashing,
 * parent and priority derive from the transport.
 */
package prirono;

import prirono.collection.util.HashArrayMap;
import prirono.collection.util.LinkedNodeList;
import prirono.collection.util.MapCollection;
import prirono.util.OctoBuffer;
import prirono.util.ParseException;
import prirono.util.ByteSource;
import prirono.util.TextAppender;
import prirono.util.xml.XmlNode;

public final class OctostreamAddress extends ResolvableNode {
	/**
	 * The reply address targets the frame's sender with the same protocol and no attributes. The
	 * link is begun only when there is no initial buffer or receiving it returned zero or less.
	 */
	void connectWith(AbstractFrame frame, OctoBuffer buffer, TransferSession session) {
		OctostreamAddress reply = new OctostreamAddress(frame.getSender(), this.protocol, null);
		LinkConnection link = new LinkConnection(frame, (String) getSetting(Setting.paramsClient), reply, this, null);
		frame.attach((PacketListener) link);
		if ((buffer == null) || (link.receive((ByteSource) buffer) <= 0))
			link.begin();
		link.attachRequest(session);
	}
	@Override
	protected XmlNode toXml(HashArrayMap fields) {
		LinkedNodeList children = new LinkedNodeList();
		fields.put("protocol", this.protocol.getName());
		// The flat form applies only when each layer, from transport through port and prefix gram
		// to UDP endpoint, matches the node it wraps. Any other chain nests the transport's own
		// XML as a child.
		if (((this.transport instanceof PortAddress)) && (matches(this.transport))) {
			PortAddress portAddress = (PortAddress) this.transport;
			if (((portAddress.inner instanceof PrefixGram)) && (portAddress.matches(portAddress.inner))) {
				PrefixGram prefixGram = (PrefixGram) portAddress.inner;
				if (((prefixGram.parent instanceof UdpEndpoint)) && (prefixGram.matches(prefixGram.parent))) {
					fields.put("octoport", Integer.toString(portAddress.port));
					// A depth of -1 writes no prefix attribute.
					if (prefixGram.depth != -1)
						fields.put("prefix", Integer.toString(prefixGram.depth));
					((UdpEndpoint) prefixGram.parent).writeFields(fields);
					return new XmlNode("octostream", fields, children);
				}
			}
		}

		XmlNode transportNode = this.transport.toXmlNode2();
		children.add(transportNode);
		return new XmlNode("octostream", fields, children);
	}
	public static final ConnectionFactory5[] PROTOCOLS = {
			BufferedStream.createFactory(ReceiverSession.NORMAL_FACTORY), BufferedStream.createFactory(ReceiverSession.SECOND_FACTORY), BufferedStream.createFactory(ReceiverSession.THIRD_FACTORY)};
	public static final HashArrayMap protocolsByName = new HashArrayMap();
	public final ConnectionFactory5 protocol;
	public final ProtocolFactory transport;
	static {
		ConnectionFactory5[] protocols = PROTOCOLS;
		for (ConnectionFactory5 protocol : protocols) {
			protocolsByName.put(protocol.getName(), protocol);
		}
	}
	OctostreamAddress(ProtocolFactory transport, ConnectionFactory5 protocol, MapCollection collection) {
		super(collection);
		this.transport = transport;
		this.protocol = protocol;
	}
	@Override
	public TransferSession connect(ConnectionContext context,ConnectOptions options,OctoBuffer buffer) {
		if (context.system.socketSettings.logEnabled){
			Log2.log("{%]Z1I" + this + "{%]OvC" + options, 15, "{%]ZSx");
		}
		if((options != null) && (options.useProxy) && (this.transport instanceof PortAddress)){
			PortAddress portAddress = (PortAddress) this.transport;
			if (portAddress.inner instanceof PrefixGram){
				PrefixGram prefixGram = (PrefixGram) portAddress.inner;
				// Proxy only for a port over a depth -1 prefix gram on a UDP endpoint. The target
				// joins the endpoint address, port and protocol name with colons; for example,
				// port 9000 and protocol x end in :9000:x.
				if ((prefixGram.depth == -1) && (prefixGram.parent instanceof UdpEndpoint))
					return TcpAddress2.connectViaProxy(context, this, ((UdpEndpoint) prefixGram.parent).address + ":" + portAddress.port + ":" + this.protocol.getName(),options,buffer);
			}
		}
		TransferSession session = new TransferSession(context, this,buffer);
		ResponseHandler handler = this.transport.createTask(context, options);
		handler.handleResponse(new FrameDelivery(this, handler, session, buffer));
		return session;
	}
	public OctostreamAddress(String name, ProtocolFactory transport) throws ParseException {
		super(null);
		if (name == null)
			throw new ParseException("Octostream protocol must be specified");
		this.protocol = ((ConnectionFactory5) protocolsByName.lookup(name));
		if (this.protocol == null)
			throw new ParseException(new StringBuilder().append("Unknown octostream protocol '").append(name).append("'").toString());
		this.transport = transport;
	}
	public OctostreamAddress rebind(TransformOption option) {
		ProtocolFactory boundTransport = option.applyTo(this.transport);
		MapCollection boundAttributes = option.normalize(this);
		// Returns this when neither transport nor attributes change, so callers can compare
		// identity to see whether the option applied anything.
		return (boundTransport == this.transport) && (boundAttributes == this.attributes) ? this : new OctostreamAddress(boundTransport, this.protocol, boundAttributes);
	}
	@Override
	public int hashCode() {
		// Only the transport feeds the hash, offset by a constant, so addresses that differ only
		// in protocol hash alike.
		return this.transport.hashCode() + -1992814333;
	}
	@Override
	public boolean matches(Object other) {
		boolean equal = false;
		if ((other instanceof OctostreamAddress)) {
			OctostreamAddress that = (OctostreamAddress) other;
			// Transports compare with equals, protocols by identity.
			if ((this.transport.equals(that.transport)) && (this.protocol == that.protocol))
				equal = true;
		}
		return equal;
	}
	@Override
	public StreamNode createStream(ConnectionContext context) {
		if(context.system.socketSettings.logEnabled){

			Log2.log("{%]rN1" + this,15,"{%]ZSx");
		}

		return ConnectionHandler2.create(this,context);
	}
	@Override
	public TextAppender transform(TextAppender appender) {
		// Text form is the transport's text, a plus sign, then the protocol name.
		return this.transport.transform(appender).appendChar('+').appendOrNull(this.protocol.getName());
	}
	@Override
	public ResolvableNode transform(TransformOption option) {
		return rebind(option);
	}
	@Override
	public int getPriority() {
		// Adds 30 on top of the transport's priority.
		return this.transport.getPriority() + 30;
	}
	@Override
	public Node getParent() {
		return this.transport;
	}
}
