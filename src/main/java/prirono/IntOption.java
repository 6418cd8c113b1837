package prirono;

import prirono.util.ParseException2;
import prirono.util.ValueParser;
import prirono.util.xml.XmlElement;

/**
 * Setting whose value is an Integer read from the attribute of the same name.
 */
public class IntOption extends Setting {
	IntOption(String name, int id) {
		super(name, id);
	}

	@Override
	public Object parse(XmlElement source) throws ParseException2 {
		return Integer.valueOf(ValueParser.getInt(source, this.name));
	}

	@Override
	public boolean isValid(Object value) {
		return value instanceof Integer;
	}
}
