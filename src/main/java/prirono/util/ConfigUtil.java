package prirono.util;

import prirono.collection.util.HashArrayMap;
import prirono.util.xml.XmlElement;

/**
 * Reads the log's settings, from attributes of a config element or from a "key=value,..." text.
 * The parsing is ValueParser's; a missing or malformed value gives the default.
 */
public final class ConfigUtil {
	private ConfigUtil() {
	}

	public static int attrInt(XmlElement xml, String name, int def) {
		return ValueParser.getIntLogged(xml, name, def);
	}

	public static boolean attrBoolean(XmlElement xml, String name, boolean def) {
		return ValueParser.getBooleanLogged(xml, name, def);
	}

	/** Keys and values come trimmed. */
	public static HashArrayMap split(String text, char separator) {
		return ValueParser.parseStringMap(text, separator);
	}

	public static boolean optBoolean(HashArrayMap args, String name, boolean def) {
		return ValueParser.getBooleanOr(args, name, def);
	}

	public static int optInt(HashArrayMap args, String name, int def) {
		return ValueParser.getIntOr(args, name, def);
	}

	public static long optLong(HashArrayMap args, String name, long def) {
		return ValueParser.getLongOr(args, name, def);
	}
}
