package prirono;

import java.net.UnknownHostException;

import prirono.platform.LogBootstrap;
import prirono.util.ParseException2;

/**
 * Address literals: tells them from host names, parses them into 4 or 16 bytes and back into
 * text, and resolves names through the platform (literals are never looked up).
 */
public final class HostLiteralCheck {
	private HostLiteralCheck() {
	}

	/** Whether host is an IPv4 or IPv6 address literal rather than a name. */
	public static boolean isLiteral(String host) {
		try {
			parseLiteral(host);
			return true;
		} catch (ParseException2 e) {
			return false;
		}
	}

	/**
	 * "a.b.c.d" gives 4 bytes; an IPv6 literal, with or without brackets, with "::" and with a
	 * dotted IPv4 tail, gives 16.
	 */
	public static byte[] parseLiteral(String text) throws ParseException2 {
		String s = text.trim();
		if (s.startsWith("[") && s.endsWith("]")) {
			s = s.substring(1, s.length() - 1);
		}
		if (s.indexOf(':') < 0) {
			return parseV4(s, text);
		}
		byte[] result = new byte[16];
		int gap = s.indexOf("::");
		if (gap >= 0 && s.indexOf("::", gap + 1) >= 0) {
			throw new ParseException2("Bad IPv6 address: " + text);
		}
		int[] head = parseGroups(gap < 0 ? s : s.substring(0, gap), text);
		int[] tail = gap < 0 ? new int[0] : parseGroups(s.substring(gap + 2), text);
		int count = head.length + tail.length;
		if ((gap < 0 && count != 8) || (gap >= 0 && count > 7)) {
			throw new ParseException2("Bad IPv6 address: " + text);
		}
		for (int i = 0; i < head.length; i++) {
			result[2 * i] = (byte) (head[i] >> 8);
			result[2 * i + 1] = (byte) head[i];
		}
		for (int i = 0; i < tail.length; i++) {
			int at = 8 - tail.length + i;
			result[2 * at] = (byte) (tail[i] >> 8);
			result[2 * at + 1] = (byte) tail[i];
		}
		return result;
	}

	private static byte[] parseV4(String s, String text) throws ParseException2 {
		String[] parts = s.split("\\.", -1);
		if (parts.length != 4) {
			throw new ParseException2("Bad IPv4 address: " + text);
		}
		byte[] result = new byte[4];
		for (int i = 0; i < 4; i++) {
			int value = parseNumber(parts[i], 10, 3, text);
			if (value > 255) {
				throw new ParseException2("Bad IPv4 address: " + text);
			}
			result[i] = (byte) value;
		}
		return result;
	}

	/** Hex groups separated by ':'; a dotted IPv4 last part counts as two groups. */
	private static int[] parseGroups(String s, String text) throws ParseException2 {
		if (s.length() == 0) {
			return new int[0];
		}
		String[] parts = s.split(":", -1);
		String last = parts[parts.length - 1];
		boolean v4 = last.indexOf('.') >= 0;
		int[] groups = new int[parts.length + (v4 ? 1 : 0)];
		for (int i = 0; i < parts.length - (v4 ? 1 : 0); i++) {
			groups[i] = parseNumber(parts[i], 16, 4, text);
		}
		if (v4) {
			byte[] b = parseV4(last, text);
			groups[parts.length - 1] = ((b[0] & 0xFF) << 8) | (b[1] & 0xFF);
			groups[parts.length] = ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
		}
		return groups;
	}

	private static int parseNumber(String part, int radix, int maxDigits, String text) throws ParseException2 {
		if (part.length() == 0 || part.length() > maxDigits) {
			throw new ParseException2("Bad address: " + text);
		}
		int value = 0;
		for (int i = 0; i < part.length(); i++) {
			int digit = Character.digit(part.charAt(i), radix);
			if (digit < 0) {
				throw new ParseException2("Bad address: " + text);
			}
			value = value * radix + digit;
		}
		return value;
	}

	/** "a.b.c.d" for 4 bytes; eight hex groups joined by ':' for 16. */
	public static String toText(byte[] bytes) {
		if (bytes.length == 4) {
			return formatIp(toHash(bytes));
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i += 2) {
			if (i != 0) {
				sb.append(':');
			}
			sb.append(Integer.toHexString(((bytes[i] & 0xFF) << 8) | (bytes[i + 1] & 0xFF)));
		}
		return sb.toString();
	}

	/** For 4 bytes the address as a big-endian int (IpAddress.toInt relies on it); longer ones fold every 4 bytes in. */
	public static int toHash(byte[] bytes) {
		int hash = 0;
		for (int i = 0; i < bytes.length; i += 4) {
			int word = ((bytes[i] & 0xFF) << 24) | ((bytes[i + 1] & 0xFF) << 16) | ((bytes[i + 2] & 0xFF) << 8) | (bytes[i + 3] & 0xFF);
			hash = i == 0 ? word : hash * 31 + word;
		}
		return hash;
	}

	/** The 4 bytes of a big-endian IPv4 int. */
	public static byte[] toBytes(int ipv4) {
		return new byte[] { (byte) (ipv4 >>> 24), (byte) (ipv4 >>> 16), (byte) (ipv4 >>> 8), (byte) ipv4 };
	}

	/** The netmask of a prefix length from 1 to 32: 24 gives 0xFFFFFF00. */
	public static int prefixMask(int bits) {
		return -1 << (32 - bits);
	}

	/** A big-endian IPv4 int as "a.b.c.d". */
	public static String formatIp(int ip) {
		return (ip >>> 24) + "." + ((ip >>> 16) & 0xFF) + "." + ((ip >>> 8) & 0xFF) + "." + (ip & 0xFF);
	}

	/** Every address of host; a literal gives itself. */
	public static IpAddress[] resolveAll(String host) throws UnknownHostException {
		return getInstance().resolve(host);
	}

	/** The platform's resolver, with literals parsed here instead of looked up. */
	public static HostResolver2 getInstance() {
		return new DelegatingHostResolver(LogBootstrap.getPlatform());
	}
}
