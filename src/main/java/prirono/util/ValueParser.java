/*
 * Turns attribute strings of an XmlElement, entries of a Lookup, and plain strings into ints,
 * longs, booleans, times, IP addresses, endpoints, URLs and key/value maps. The core parsers
 * parseInt, parseLong and parseBoolean serve three families of methods. The get* methods throw
 * ParseException2 tagged with the attribute's location. The *Or methods fall back to a default
 * silently. The *Logged methods and getBooleanOrDefault log the failure and return the default.
 * Numeric text goes through DurationParser or Base32Codec, and their ParseException2 is rethrown
 * with the raw value in its message.
 */
package prirono.util;

import prirono.AddressFilter;
import prirono.HostPort;
import prirono.HostPort2;
import prirono.IpAddress;
import prirono.Log2;
import prirono.PairComparator;
import prirono.Url;
import prirono.collection.util.HashArrayMap;
import prirono.collection.util.Lookup;
import prirono.util.xml.XmlElement;

/**
 * General parsing and type conversion of numbers etc.
 */
public final class ValueParser {

  private static void logAttributeError(XmlElement xml, String attributeName,
      Throwable x) {
    // Logs the attribute's described location and name together with the exception's class and
    // message. The *Logged getters use this so that a bad attribute falls back to the default
    // instead of failing.
    Log2
        .log((Object) (xml.getAttributeLocation(attributeName).describe()
            + "{%]ArJ"
            + attributeName
            + "{%]Zce"
            + x.getClass().getName()
            + "{%]ZfY"
            + x.getMessage()), (String) null, 138,
            "{%]dIn");
  }

  /**
   * Returns getInt(xml, name), or def if the attribute is absent.
   */
  public static int getIntOrDefault(XmlElement xml, String name, int def)
      throws ParseException2 {
    // Only an absent attribute yields def. A present but unparsable value still throws, tagged
    // with its location.
    if (xml.hasAttribute(name))
      return getInt(xml, name);
    return def;

  }

  /**
   * Parses a long value. A value prefixed with "0Z" or "0z" is decoded by
   * Base32Codec as a base32 long, otherwise it is parsed by DurationParser.
   */
  public static long parseLong(String value) throws ParseException2 {
    String errorMessage;
    // Both "0Z" and "0z" select Base32Codec; every other form goes to DurationParser. value must
    // not be null.
    try {
      if (value.startsWith("0Z") || value.startsWith("0z"))
        return Base32Codec.parseBase32(value.substring(2));

      return DurationParser.parseLong(value);
    } catch (ParseException2 e) {
      errorMessage = e.getMessage();
    }

    // A ParseException2 from either decoder is replaced by one naming the raw value. Other
    // exceptions propagate unchanged.
    throw new ParseException2("Bad long '" + value + "': " + errorMessage);
  }

  public static IpAddress getAddressOrDefault(XmlElement xml, String name,
      IpAddress def) throws ParseException2 {
    // Only absence is defaulted. A present but invalid address throws with the attribute's
    // location.
    String value = xml.getAttribute(name, null);
    if (value != null)
      try {
        return new IpAddress(value);
      } catch (ParseException2 e) {
        throw e.wrapWithLocation(xml.getAttributeLocation(name));
      }

    return def;
  }

  public static long parseUnsignedLong(String text) throws ParseException2 {
    // Twenty characters is the digit count of 2^64-1, so longer text cannot fit, and empty text is
    // rejected as well.
    if (text.length() == 0
        || text.length() > "18446744073709551615".length())
      throw new ParseException2("Not an unsigned long: " + text);
    // At exactly twenty characters the text is compared digit by digit with the maximum, and the
    // first differing position decides. For example, "18446744073709551616" is rejected at its
    // last digit.
    if (text.length() == "18446744073709551615".length())
      for (int i = 0; i < text.length(); ++i) {
        int cmp = text.charAt(i) - "18446744073709551615".charAt(i);
        if (cmp > 0) // greater
          throw new ParseException2("Not an unsigned long: " + text);
        else if (cmp < 0) // less
          break;
      }

    long value = text.charAt(0);
    // No sign or whitespace is accepted; every character must pass Character.isDigit.
    if (!Character.isDigit((char) value))
      throw new ParseException2("Not an unsigned long: " + text);
    value -= '0';

    for (int i = 1; i < text.length(); ++i) {
      char c = text.charAt(i);
      if (Character.isDigit(c)) {
        // Values above Long.MAX_VALUE wrap into negative longs with the same 64 bits, so
        // "18446744073709551615" yields -1.
        value = value * 10 + c - '0';
      } else {
        throw new ParseException2("Not an unsigned long: " + text);
      }
    }
    return value;
  }

  private static HostPort2 parseEndpoint(String s) throws ParseException2 {
    // HostPort splits the text into host and port, and the host must then parse as an IpAddress.
    final HostPort hostPort = new HostPort(s);
    return new HostPort2(new IpAddress(hostPort.getHost()), hostPort.getPort());
  }

  /**
   * Returns parseEndpoint(s), or the given default if parsing fails.
   */
  public static HostPort2 parseEndpointOr(String s, HostPort2 def) {
    // Null input, or any Exception during parsing (not only ParseException2), yields def.
    if (s != null)
      try {
        return parseEndpoint(s);
      } catch (Exception e) {
        return def;
      }

    return def;
  }

  /**
   * Returns parseLong(s), or the given default if a parse exception is thrown.
   */
  public static long parseLongOr(String s, long def) {
    // The null guard is needed because parseLong would throw NullPointerException on null, which
    // is not caught here.
    if (s != null)
      try {
        return parseLong(s);
      } catch (ParseException2 e) {
        return def;
      }

    return def;
  }

  public static int parseAddressValue(String s) throws ParseException2 {
    IpAddress addr = new IpAddress(s);
    return addr.toInt();
  }

  /**
   * Returns the attribute with the given name, or the given default if no such attribute exists.
   */
  public static String getStringOr(final XmlElement xml, final String name,
      final String def) {
    return xml != null ? xml.getAttribute(name, def) : def;
  }

  public static boolean getBooleanOrDefault(XmlElement xml, String name,
      boolean def) {
    // A null xml or an absent attribute returns def silently. An invalid value is logged and then
    // def is returned.
    if (xml != null && xml.hasAttribute(name)) {
      try {
        return getBoolean(xml, name);
      } catch (ParseException2 e) {
        Log2.log(e, "{%]jn+" + name, 12,
            "{%]dIn");
        return def;
      }
    }
    return def;
  }

  public static boolean parseBoolean(String value) throws ParseException2 {
    if (value == null)
      throw new ParseException2("Boolean value must be true or false, not "
          + value);
    boolean rv;
    // The match is case-sensitive and exact, so "True" or " true" is rejected.
    if (value.equals("true"))
      rv = true;
    else if (value.equals("false"))
      rv = false;
    else
      throw new ParseException2("Boolean value must be true or false, not "
          + value);

    return rv;
  }

  public static boolean getBoolean(XmlElement xml, String name)
      throws ParseException2 {
    String str = xml.getAttribute(name);
    try {
      return parseBoolean(str);
    } catch (ParseException2 e) {
      throw e.withLocation(xml.getAttributeLocation(name));
    }
  }

  public static int getIntLogged(XmlElement xml, String name, int def) {
    if (xml != null) {
      String value = xml.getAttribute(name, null);
      // Null xml, absent attribute and invalid value all give def, but only an invalid value is
      // logged.
      if (value != null)
        try {
          return parseInt(value);
        } catch (ParseException2 e) {
          logAttributeError(xml, name, e);
        }
    }
    return def;
  }

  public static int parseInt(String value) throws ParseException2 {
    try {
      return DurationParser.parseInt(value);
    } catch (ParseException2 e) {
      // Wraps the DurationParser failure so the message starts with the offending text.
      throw new ParseException2("Bad integer '" + value + "': " + e.getMessage());
    }
  }

  /**
   * Parse a define Hash Map string of the form
   * {switch1}={value1}{separator}...{separatorN}{switchN}={valueN}.
   * 
   * @param s
   *        the string to parse
   * @param middleSeparator
   *        the separator between entries
   * @param trim
   *        = true, trim for spaces.
   * @return the parsed map, empty if s is null or cannot be parsed
   */
  public static HashArrayMap parseStringMapTrimmed(String s,
      char middleSeparator, boolean trim) {
    HashArrayMap map = new HashArrayMap();
    // Null input and a parse failure both return an empty map; the failure is only logged.
    if (s == null)
      return map;
    Object[] values = null;
    try {
      values = (Object[]) new ArrayParser(new KeyValueParser(),
          middleSeparator).parse(s);
    } catch (ParseException2 pe) {
      Log2.log(pe, "{%]ofS", 138,
          "{%]dIn");
      return map;
    }

    for (int i = 0; i < values.length; i++) {
      // Each parsed element is a String[] with the key at [0] and the value at [1]. trim applies
      // to both.
      String[] pair = (String[]) values[i];
      if (trim)
        map.put(pair[0].toString().trim(), pair[1].toString().trim());
      else
        map.put(pair[0].toString(), pair[1].toString());
    }
    return map;
  }

  /**
   * Parse a define Hash Map string, trimming keys and values.
   * 
   * @param s
   *        a string with the syntax
   *        {switch1}={value1}{separator}...{separatorN}{switchN}={valueN}
   * @param middleSeparator
   *        the separator between entries
   * @return the parsed map
   */
  public static HashArrayMap parseStringMap(String s, char middleSeparator) {
    return parseStringMapTrimmed(s, middleSeparator, true);
  }

  public static long getTime(int defaultUnit, XmlElement xml, String name)
      throws ParseException2 {
    String s = xml.getAttribute(name);
    if (s == null)
      throw new ParseException2(xml, name, "Missing '" + name + "' attribute");

    // Try to parse a simple signed integer.
    long amount = parseSignedInt(xml, defaultUnit, name, s);
    // parseSignedInt returns 0 both for text that is not a plain integer and for zero itself, and
    // both cases fall through to DurationParser.parseDuration. A nonzero plain integer is scaled
    // by defaultUnit.
    if (amount != 0)
      return amount;

    try {
      return DurationParser.parseDuration(s);
    } catch (ParseException2 e) {
      throw new ParseException2(xml, name, "Invalid time format: "
          + e.getMessage());
    }
  }

  public static long getLongOr(Lookup defines, String name, long def) {
    if (defines != null) {
      Object value = defines.lookup(name);
      // A Number converts directly, and longValue drops any fraction. Any other non-null value
      // must be a String and goes through parseLongOr, which keeps def on failure.
      if (value != null)
        if (value instanceof Number)
          def = ((Number) value).longValue();
        else
          def = parseLongOr((String) value, def);
    }
    return def;
  }

  private static long parseSignedInt(XmlElement xml, long unit, String name,
      String s) {
    long val = 0;
    boolean neg = false;
    // '-' is allowed only at index 0, followed by decimal digits; any other character returns 0 at
    // once. With unit 1000, "-3" gives -3000, while the empty string or "-" alone give 0.
    for (int i = 0; i < s.length(); ) {
      char c = s.charAt(i);
      if (i == 0 && c == '-') {
        neg = true;
        i++;
      } else if (Character.isDigit(c)) {
        val = val * 10 + Character.digit(c, 10);
        i++;
      } else
        return 0;
    }
    if (neg)
      unit = -unit;
    unit *= val;
    // Logs the raw text next to the resulting duration, as formatted by DurationFormatter.
    Log2
        .log((Object) (xml.getAttributeLocation(name).describe()
            + "{%]ZQ/"
            + s
            + "{%]ihQ"
            + DurationFormatter.formatDurationString(unit)
            + "{%]ZAf"), 12,
            "{%]dIn");
    return unit;
  }

  public static String getRequiredString(XmlElement xml, String name)
      throws ParseException2 {
    String value = xml.getAttribute(name);
    if (value == null)
      throw new ParseException2(xml, name, "Missing '" + name + "' attribute");
    return value;
  }

  public static int getInt(XmlElement xml, String name) throws ParseException2 {
    String str = xml.getAttribute(name);
    try {
      return parseInt(str);
    } catch (ParseException2 e) {
      throw e.withLocation(xml.getAttributeLocation(name));
    }
  }

  public static PairComparator getHost(XmlElement xml, String name)
      throws ParseException2 {
    String str = xml.getAttribute(name);
    try {
      return AddressFilter.parse(str);
    } catch (ParseException2 e) {
      throw e.withLocation(xml.getAttributeLocation(name));
    }
  }

  public static boolean getBooleanLogged(XmlElement xml, String name,
      boolean def) {
    if (xml != null) {
      String str = xml.getAttribute(name, null);
      if (str != null)
        try {
          return parseBoolean(str);
        } catch (ParseException2 e) {
          logAttributeError(xml, name, e);
        }
    }
    return def;
  }

  /**
   * Returns parseInt(s), or the given default if a parse exception is thrown.
   */
  public static int parseIntOr(String s, int def) {
    if (s != null)
      try {
        return parseInt(s);
      } catch (ParseException2 e) {
        return def;
      }
    return def;
  }

  public static boolean parseBooleanOr(String s, boolean def) {
    if (s != null) {
      if (s.equals("true")) {
        // Unlike parseBoolean, unrecognised text keeps def without any error.
        def = true;
      } else if (s.equals("false")) {
        def = false;
      }
      // else ignore it, just take default.
    }
    return def;
  }

  public static Url parseNodeOr(String s, Url def) {
    if (s != null)
      try {
        return new Url(s);
      } catch (ParseException2 e) {
        return def;
      }
    return def;
  }

  public static long getLongLogged(XmlElement xml, String name, long def) {
    if (xml != null) {
      String value = xml.getAttribute(name, null);
      if (value != null)
        try {
          return parseLong(value);
        } catch (ParseException2 e) {
          logAttributeError(xml, name, e);
        }
    }
    return def;
  }

  public static IpAddress getAddress(XmlElement xml, String name)
      throws ParseException2 {
    try {
      return new IpAddress(xml.getAttribute(name));
    } catch (ParseException2 e) {
      throw e.wrapWithLocation(xml.getAttributeLocation(name));
    }
  }

  public static int getIntOr(Lookup defines, String name, int def) {
    if (defines != null) {
      Object value = defines.lookup(name);
      // Same rules as getLongOr, but a Number is converted with intValue.
      if (value != null)
        if (value instanceof Number)
          def = ((Number) value).intValue();
        else
          def = parseIntOr((String) value, def);
    }
    return def;
  }

  public static HostPort2 getEndpoint(XmlElement xml, String name)
      throws ParseException2 {
    String str = xml.getAttribute(name);
    // A missing attribute is reported with its name before any parse is attempted.
    if (str == null)
      throw new ParseException2(xml, name, "Value is null for an octoipp");
    try {
      return parseEndpoint(str);
    } catch (ParseException2 e) {
      throw e.withLocation(xml.getAttributeLocation(name));
    }
  }

  public static boolean getBooleanOr(Lookup defines, String name, boolean def) {
    // defines is used without a null check, so it must be non-null. The value must be a String or
    // null, and null keeps def.
    String val = (String) defines.lookup(name);
    return parseBooleanOr(val, def);
  }

}
