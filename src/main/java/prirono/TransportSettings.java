package prirono;

import prirono.util.xml.XmlElement2;

/**
 * What a probe, or a configuration, found out about the ways to reach the service. A kind is an
 * index into protocolNames: 3 to 5 plain HTTP on ports 80, 443 and 8247, 6 and 7 HTTP CONNECT on
 * 443 and 8247, 8 to 10 the hello exchange on 80, 443 and 8247, 11 to 14 UDP on 554, 5060, 6970
 * and 8247, 15 every probe open and 16 a restricted path.
 */
public interface TransportSettings {
	public static final String[] protocolNames = {
		"direct", "proxy", "relay",
		"http80", "http443", "http8247",
		"connect443", "connect8247",
		"tcp80", "tcp443", "tcp8247",
		"udp554", "udp5060", "udp6970", "udp8247",
		"open", "restricted"
	};

	public boolean supports(int kind);

	/**
	 * The address the results hold for, or null when they hold for any.
	 */
	public HostPort2 getTransport();

	/**
	 * True when any way of reaching the service works.
	 */
	public boolean isEnabled();

	public XmlElement2 getXmlConfig();

	public int getPriority();
}
