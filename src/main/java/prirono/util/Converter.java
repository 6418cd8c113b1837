package prirono.util;

/**
 * Turns a setting's text into its value; parsers can be nested, as ArrayParser does with its
 * element parser.
 */
public interface Converter {

    public Object parse(String text) throws ParseException2;
}
