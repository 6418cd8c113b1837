package prirono;

import prirono.collection.util.BidirectionalCursor;
import prirono.collection.util.HashArrayMap;
import prirono.util.ParseException2;
import prirono.util.ValueParser;
import prirono.util.xml.XmlElement2;

/**
 * The address translation of the socket settings: each "nat.<local address>" attribute gives the
 * address a local one is seen as from outside. An address with no entry is seen as itself.
 */
public class NatConfig {
	private final HashArrayMap table = new HashArrayMap();

	NatConfig() {
	}

	NatConfig(final XmlElement2 properties) throws ParseException2 {
		final BidirectionalCursor iter = properties.getAttributeIterator();
		while (iter.hasNext()) {
			final String key = (String) iter.next();
			if (key.startsWith("nat.")) {
				this.table.put(new IpAddress(key.substring("nat.".length())), ValueParser.getAddress(properties, key));
			}
		}
	}

	public IpAddress translate(final IpAddress address) {
		final IpAddress mapped = (IpAddress) this.table.lookup(address);
		return mapped == null ? address : mapped;
	}

	/** The endpoint itself when its address has no entry. */
	public HostPort2 translateEndpoint(final HostPort2 endpoint) {
		final IpAddress mapped = (IpAddress) this.table.lookup(endpoint.getAddress());
		return mapped == null ? endpoint : new HostPort2(mapped, endpoint.getPort());
	}
}
