package prirono.util;

import prirono.util.xml.XmlElement;

/**
 * A parse failure; where the text came from is known, its description leads the message.
 */
public class ParseException2 extends ParseException {
	public ParseException2(String message) {
		super(message);
	}

	public ParseException2(SourceLocated location, String message) {
		super(location == null ? message : location.describe() + ": " + message);
	}

	/** The same failure with the location's description put before the message. */
	public ParseException2 withLocation(SourceLocated location) {
		return new ParseException2(location, getMessage());
	}

	/** Like withLocation, keeping this exception as the cause. */
	public ParseException2 wrapWithLocation(SourceLocated location) {
		ParseException2 e = withLocation(location);
		e.initCause(this);
		return e;
	}

	/** A failure in the named attribute of xml. */
	public ParseException2(XmlElement xml, String attribute, String message) {
		this(xml.getAttributeLocation(attribute), message);
	}
}
