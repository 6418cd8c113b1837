package prirono.util;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Text helpers for debug output and for splitting and tidying config values.
 */
public final class PropertyDump {

	private PropertyDump() {
	}

	/** s cut at each sep; with keepEmpty false the pieces are trimmed and empty ones left out. */
	public static String[] split(String s, char sep, boolean keepEmpty) {
		ArrayList<String> parts = new ArrayList<String>();
		int start = 0;
		for (int i = 0; i <= s.length(); i++) {
			if (i == s.length() || s.charAt(i) == sep) {
				String part = s.substring(start, i);
				if (keepEmpty) {
					parts.add(part);
				} else if (part.trim().length() > 0) {
					parts.add(part.trim());
				}
				start = i + 1;
			}
		}
		return parts.toArray(new String[parts.size()]);
	}

	public static String join(String[] parts, char sep) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) out.append(sep);
			out.append(parts[i]);
		}
		return out.toString();
	}

	/** Trimmed and in lower case. */
	public static String normalize(String s) {
		return s.trim().toLowerCase(Locale.ROOT);
	}

	public static String lowerCase(String s) {
		return s.toLowerCase(Locale.ROOT);
	}

	/** s without one pair of surrounding double quotes. */
	public static String unquote(String s) {
		return s.length() >= 2 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"' ? s.substring(1, s.length() - 1) : s;
	}

	/** Control characters become '?'. */
	public static String sanitize(String s) {
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			out.append(c < 0x20 || c == 0x7f ? '?' : c);
		}
		return out.toString();
	}

	public static boolean isAscii(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) > 0x7f) return false;
		}
		return true;
	}

	/** Printable ASCII, space included. */
	public static boolean isPlainCodePoint(int c) {
		return c >= 0x20 && c < 0x7f;
	}

	public static boolean isPlainString(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (!isPlainCodePoint(s.charAt(i))) return false;
		}
		return true;
	}

	/** 'a' (0x61); a character that doesn't print shows only its code. */
	public static String describeChar(int c) {
		String code = "0x" + Integer.toHexString(c);
		return isPlainCodePoint(c) ? "'" + new String(Character.toChars(c)) + "' (" + code + ")" : code;
	}

	/** "UTF-8" when the bytes are valid UTF-8, else "ISO-8859-1". */
	public static String guessCharset(byte[] data, int offset, int length) {
		try {
			StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(data, offset, length));
			return "UTF-8";
		} catch (CharacterCodingException e) {
			return "ISO-8859-1";
		}
	}

	/** The bytes as text: printable ASCII as it is, anything else as \xNN. */
	public static String toDebugString(byte[] data, int offset, int length) {
		StringBuilder out = new StringBuilder(length);
		for (int i = offset; i < offset + length; i++) {
			int b = data[i] & 0xff;
			if (isPlainCodePoint(b)) {
				out.append((char) b);
			} else {
				out.append("\\x").append(Character.forDigit(b >> 4, 16)).append(Character.forDigit(b & 15, 16));
			}
		}
		return out.toString();
	}

	public static String write(byte[] data, int offset, int length) {
		return toDebugString(data, offset, length);
	}

	public static String format(byte[] data, int offset, int length) {
		return formatRange(data, offset, length);
	}

	public static String format(int[] data, int offset, int length) {
		return formatRange(data, offset, length);
	}

	public static String format(long[] data, int offset, int length) {
		return formatRange(data, offset, length);
	}

	private static String formatRange(Object array, int offset, int length) {
		StringBuilder out = new StringBuilder("[");
		for (int i = offset; i < offset + length; i++) {
			if (i > offset) out.append(", ");
			out.append(Array.get(array, i));
		}
		return out.append(']').toString();
	}

	/** Arrays and iterables as [a, b, ...], maps as {k=v, ...}, anything else as its text. */
	public static String format(Object o) {
		if (o != null && o.getClass().isArray()) {
			return formatRange(o, 0, Array.getLength(o));
		}
		if (o instanceof Iterable) {
			StringBuilder out = new StringBuilder("[");
			for (Iterator<?> it = ((Iterable<?>) o).iterator(); it.hasNext();) {
				out.append(format(it.next()));
				if (it.hasNext()) out.append(", ");
			}
			return out.append(']').toString();
		}
		return String.valueOf(o);
	}

	public static String formatArray(Object[] items) {
		return format(items);
	}

	public static String formatList(Object[] items) {
		return format(items);
	}

	public static String describe(Object o) {
		return format(o);
	}

	public static String dump(Object o) {
		return format(o);
	}

	/** With multiline, each element of an array or iterable on a line of its own. */
	public static String dump(Object o, boolean multiline) {
		return multiline ? format(o).replaceFirst("^\\[", "[\n").replace(", ", ",\n") : format(o);
	}

	/** The properties as key=value, sorted, leaving out the keys in the comma list skipKeys. */
	public static String dump(Properties p, boolean multiline, String skipKeys) {
		TreeSet<String> keys = new TreeSet<String>(p.stringPropertyNames());
		for (String k : split(skipKeys, ',', false)) keys.remove(k);
		StringBuilder out = new StringBuilder();
		for (String k : keys) {
			if (out.length() > 0) out.append(multiline ? "\n" : ", ");
			out.append(k).append('=').append(sanitize(p.getProperty(k)));
		}
		return out.toString();
	}
}
