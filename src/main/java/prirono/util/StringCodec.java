package prirono.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Text to bytes and back: UTF-8, percent escapes and base64.
 */
public final class StringCodec {

	/** Base64 (RFC 4648, with padding). */
	public static final class Base64 {
		/** The bytes, or null for text that is no base64. */
		public byte[] decode(String text) {
			try {
				return java.util.Base64.getDecoder().decode(text.trim());
			} catch (IllegalArgumentException e) {
				return null;
			}
		}

		public String encode(byte[] bytes) {
			return java.util.Base64.getEncoder().encodeToString(bytes);
		}
	}

	public static final Base64 base64 = new Base64();

	private StringCodec() {
	}

	public static byte[] encode(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	public static byte[] toBytes(String text) {
		return encode(text);
	}

	public static byte[] utf8Bytes(String text) {
		return encode(text);
	}

	public static String decode(byte[] bytes, int offset, int length) {
		return new String(bytes, offset, length, StandardCharsets.UTF_8);
	}

	public static String decode(byte[] bytes) {
		return decode(bytes, 0, bytes.length);
	}

	/** Undoes percent escapes ("%C5%BE" gives "ž"); the bytes are read as UTF-8. */
	public static String decode(String text) {
		if (text.indexOf('%') < 0) {
			return text;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int hi, lo;
			if (c == '%' && i + 2 < text.length() && (hi = Character.digit(text.charAt(i + 1), 16)) >= 0
					&& (lo = Character.digit(text.charAt(i + 2), 16)) >= 0) {
				out.write(hi * 16 + lo);
				i += 2;
			} else {
				int end = Character.isHighSurrogate(c) && i + 1 < text.length() && Character.isLowSurrogate(text.charAt(i + 1)) ? i + 2 : i + 1;
				byte[] b = text.substring(i, end).getBytes(StandardCharsets.UTF_8);
				i = end - 1;
				out.write(b, 0, b.length);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	public static String unescape(String text) {
		return text == null ? null : decode(text);
	}

	public static String toBase64(byte[] bytes) {
		return base64.encode(bytes);
	}

	/** A header value: bytes outside printable ASCII, and '%', become %XX escapes of the UTF-8. */
	public static String encodeHeader(String text) {
		StringBuilder out = new StringBuilder(text.length());
		for (byte b : encode(text)) {
			int c = b & 0xff;
			if (c < 0x20 || c > 0x7e || c == '%') {
				out.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16))).append(Character.toUpperCase(Character.forDigit(c & 15, 16)));
			} else {
				out.append((char) c);
			}
		}
		return out.toString();
	}

	/** Lower case, as names are compared. */
	public static String normalize(String name) {
		return name.toLowerCase(Locale.ROOT);
	}

	/** At least three digits, zero padded: 7 gives "007". */
	public static String formatNumber(long n) {
		return String.format(Locale.ROOT, "%03d", n);
	}
}
