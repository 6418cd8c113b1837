/*
 * Value type for a 4-byte or 16-byte IP address, holding the raw bytes plus a text form and a hash
 * computed once by HostLiteralCheck in the main constructor, which every other constructor calls.
 * All-zero input is swapped for the shared ANY_V4 or ANY_V6 array, so isAny tests by reference.
 * The InetAddress form is built lazily and cached.
 */
package prirono;

import java.net.InetAddress;
import java.net.UnknownHostException;

import prirono.util.ArrayUtils;
import prirono.util.ParseException2;

public final class IpAddress {

	/**
	 * Shared all-zero arrays; isAny depends on their identity, so they must not be written.
	 */
	private static final byte ANY_V4[] = new byte[4];
	private static final byte ANY_V6[] = new byte[16];

	public static final IpAddress ANY = new IpAddress(ANY_V4);
	public static final IpAddress LOOPBACK4 = new IpAddress(127, 0, 0, 1);
	public static final IpAddress LOOPBACK6;

	static {
		byte[] bytes = new byte[16];
		bytes[15] = 1;
		LOOPBACK6 = new IpAddress(bytes, false);
	}

	protected InetAddress inetAddress;
	protected final byte[] bytes;
	protected final String text;
	protected final int hash;

	public IpAddress(String address) throws ParseException2 {
		this(HostLiteralCheck.parseLiteral(address), false);
	}

	public String toHostString() {
		return (this.bytes.length == 4) ? this.text : ("[" + this.text + "]");
	}

	/**
	 * With clone false the caller's array is kept, so later writes to it change this address; text
	 * and hash come from the input even when it is replaced by a shared zero array.
	 */
	public IpAddress(byte[] bytes, boolean clone) {
		if (bytes.length != 4 && bytes.length != 16)
			Assert.checkWithMessage(false, "{%]LG/" + bytes.length);
		if (isAllZero(bytes))
			this.bytes = ((bytes.length == 4) ? ANY_V4 : ANY_V6);
		else if (clone)
			this.bytes = (byte[])bytes.clone();
		else
			this.bytes = bytes;
		this.text = HostLiteralCheck.toText(bytes);
		this.hash = HostLiteralCheck.toHash(bytes);
	}

	public IpAddress(int ipv4) {
		this(HostLiteralCheck.toBytes(ipv4), false);
	}

	/**
	 * Asserts a 4-byte address and returns the stored hash as its integer form.
	 */
	public int toInt() {
		Assert.checkQuiet((this.bytes.length == 4));
		return this.hash;
	}

	public InetAddress toInetAddress() {
		if (this.inetAddress == null)
			try {
				this.inetAddress = InetAddress.getByAddress(this.bytes);
			} catch (UnknownHostException e) {
				throw new RuntimeException(e);
			}
		return this.inetAddress;
	}

	public boolean isLoopback() {
		boolean isLoopbackAddress = false;
		// IPv4 counts any 127.x.x.x as loopback; IPv6 counts only the exact bytes of LOOPBACK6,
		// fifteen zeros then 1.
		if (this.bytes.length == 4) {
			if (this.bytes[0] == 127)
				isLoopbackAddress = true;
		} else {
			isLoopbackAddress = ArrayUtils.byteArraysEqual(this.bytes, LOOPBACK6.bytes);
		}
		return isLoopbackAddress;
	}

	public IpAddress(byte[] bytes) {
		this(bytes, true);
	}

	public IpAddress(InetAddress address) {
		this(address.getAddress(), false);
		this.inetAddress = address;
	}

	/**
	 * Each int keeps only its low 8 bits, e.g. 192 is stored as (byte)-64.
	 */
	public IpAddress(int a, int b, int c, int d) {
		this(new byte[] { (byte)a, (byte)b, (byte)c, (byte)d }, false);
	}

	public final boolean sameAs(IpAddress other) {
		// Null-safe; the cheap hash test runs first and the byte comparison settles collisions.
		return (other != null && this.hash == other.hash && ArrayUtils.byteArraysEqual(this.bytes, other.bytes));
	}

	@Override
	public boolean equals(Object object) {
		boolean result = false;
		if (object instanceof IpAddress) {
			IpAddress other = (IpAddress)object;
			if (this.hash == other.hash && ArrayUtils.byteArraysEqual(this.bytes, other.bytes))
				result = true;
		}
		return result;
	}

	private boolean isAllZero(byte[] address) {
		boolean result = false;
		for (int i = 0; i < address.length; i++) {
			if (address[i] != 0)
				return result;
		}
		result = true;
		return result;
	}

	@Override
	public String toString() {
		return this.text;
	}

	public boolean isAny() {
		return (this.bytes == ANY_V4 || this.bytes == ANY_V6);
	}

	@Override
	public int hashCode() {
		return this.hash;
	}

	public static IpAddress resolve(String host) throws UnknownHostException {
		return HostLiteralCheck.getInstance().resolve(host)[0];
	}

}
