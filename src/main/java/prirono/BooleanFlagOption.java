/*
 * Setting that accepts only Boolean.TRUE: parse needs the attribute named after the setting to be
 * exactly the text true.
 */
package prirono;

import prirono.util.ParseException2;
import prirono.util.xml.XmlElement;

public class BooleanFlagOption extends Setting {
	@Override
	public final Object parse(XmlElement element) throws ParseException2 {
		// A missing attribute or any other text, including other capitalisations, is rejected.
		if (!"true".equals(element.getAttribute(this.name)))
			throw new ParseException2(new StringBuilder().append("The value of '").append(this.name).append("' must always be 'true'").toString());
		return Boolean.TRUE;
	}
	private BooleanFlagOption(String name, int id) {
		super(name, id);
	}
	BooleanFlagOption(String name, int id, BooleanFlagOption marker) {
		this(name, id);
	}
	@Override
	public final boolean isValid(Object value) {
		// Compares by identity, so a Boolean built separately is not valid.
		return value == Boolean.TRUE;
	}
	BooleanFlagOption(String name, int id, BooleanFlagOption marker, BooleanFlagOption secondMarker) {
		this(name, id);
	}
}
