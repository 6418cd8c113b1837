package prirono.util;

/** Example: <br> new {@link KeyValueParser}().parse("a=1") <br>
 * returns the array {"a", "1"} */
public final class KeyValueParser implements Converter {

    @Override public Object parse(String text) throws ParseException2 {
        // Splits at the first '=', so "a=b=c" gives {"a", "b=c"}; either side may be empty.
        final int spos = text.indexOf("=");
        if (spos == -1) throw new ParseException2("A '=' is exepcted in " + text);
        return new String[] { text.substring(0, spos), text.substring(spos + 1)};
    }
}
