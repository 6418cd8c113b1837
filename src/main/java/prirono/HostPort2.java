/*
 * Pairs an IP address with a port, built from raw bytes, an int, an InetAddress, a HostPort or a
 * host:port string. The address and port are final, and the text form and wire encoding are
 * computed on first use and cached. Equality and matching need the same port and addresses that
 * sameAs reports equal.
 */
package prirono;

import java.net.InetAddress;
import java.net.UnknownHostException;

import prirono.util.ParseException;

public final class HostPort2 implements Addressable {
	@Override
	public String toString() {
		// Built on the first call and cached; both fields it reads are final, so the cached text
		// stays correct.
		if (this.text == null)
			this.text = new StringBuilder().append(this.address.toHostString()).append(":").append(this.port).toString();
		return this.text;
	}
	public HostPort2(byte[] addressBytes, int port) {
		this(new IpAddress(addressBytes), port);
	}
	public HostPort2(String spec) throws ParseException {
		// Builds the address with the IpAddress string constructor, whereas parse goes through
		// IpAddress.resolve.
		this(new HostPort(spec));
	}
	@Override
	public boolean equals(Object other) {
		boolean equal = false;
		if ((other != null) && ((other instanceof HostPort2))) {
			HostPort2 that = (HostPort2) other;
			if ((this.port == that.port) && (this.address.sameAs(that.address)))
				equal = true;
		}
		return equal;
	}
	public HostPort2(IpAddress address, int port) {
		this.address = address;
		this.port = port;
	}
	public HostPort2(int address, int port) {
		this(new IpAddress(address), port);
	}
	public boolean matchesAddress(IpAddress other) {
		return this.address.sameAs(other);
	}
	public static HostPort2 parse(String spec) throws UnknownHostException, ParseException {
		return fromParsed(new HostPort(spec));
	}
	public InetAddress getInetAddress() {
		return this.address.toInetAddress();
	}
	public byte[] toBytes() {
		if (this.encoded == null) {
			int length = this.address.bytes.length;
			this.encoded = new byte[length + 2];
			System.arraycopy(this.address.bytes, 0, this.encoded, 0, length);
			// port in network byte order after the address bytes
			this.encoded[length] = (byte) (this.port >> 8);
			this.encoded[(length + 1)] = (byte) this.port;
		}
		return this.encoded;
	}
	@Override
	public int hashCode() {
		int hash = this.port + this.address.hashCode();
		return hash;
	}
	public static HostPort2 fromParsed(HostPort spec) throws UnknownHostException {
		return new HostPort2(IpAddress.resolve(spec.getHost()), spec.getPort());
	}
	public int getAddressInt() {
		return this.address.toInt();
	}
	public HostPort2(HostPort spec) throws ParseException {
		this(new IpAddress(spec.getHost()), spec.getPort());
	}
	public HostPort2(InetAddress inetAddress, int port) {
		this(new IpAddress(inetAddress), port);
	}
	public boolean matches(HostPort2 other) {
		// Same test as equals but takes a HostPort2; null gives false.
		return (other != null) && (this.port == other.port) && (this.address.sameAs(other.address));
	}
	public IpAddress getAddress() {
		return this.address;
	}
	public int getPort() {
		return this.port;
	}
	/** The number of address bytes, 4 for IPv4 and 16 for IPv6. */
	public int getAddressLength() {
		return this.address.bytes.length;
	}
	public static final HostPort2 ANY = new HostPort2(IpAddress.ANY, 0);
	/**
	 * LOCAL pairs the IPv4 loopback address with port 0.
	 */
	public static final HostPort2 LOCAL = new HostPort2(IpAddress.LOOPBACK4, 0);
	private byte[] encoded;
	private String text;
	private final IpAddress address;
	private final int port;
}
