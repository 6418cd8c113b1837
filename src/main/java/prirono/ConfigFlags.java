package prirono;

import prirono.util.xml.XmlElement2;
import prirono.util.xml.XmlNode;

/**
 * Transport settings held by a result node. A kind works when the node has the attribute named
 * after it (see protocolNames) set to "true"; kinds 15 (open) and 16 (restricted) are given.
 */
final class ConfigFlags implements TransportSettings {
	private final XmlNode node;
	private final HostPort2 transport;
	private final boolean restricted;
	private final boolean open;

	ConfigFlags(XmlNode node, HostPort2 transport, boolean restricted, boolean open) {
		this.node = node;
		this.transport = transport;
		this.restricted = restricted;
		this.open = open;
	}

	@Override
	public boolean supports(int kind) {
		if (kind == 15) {
			return open;
		}
		if (kind == 16) {
			return restricted;
		}
		return node != null && "true".equals(node.getAttribute(protocolNames[kind]));
	}

	@Override
	public HostPort2 getTransport() {
		return transport;
	}

	/**
	 * True when any of kinds 0 to 14 works.
	 */
	@Override
	public boolean isEnabled() {
		for (int i = 0; i < 15; i++) {
			if (supports(i)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public XmlElement2 getXmlConfig() {
		return node;
	}

	@Override
	public int getPriority() {
		return -1;
	}
}
