/*
 * Parses an int and rejects values outside min..max, building the error message only from bounds
 * that differ from the int extremes.
 */
package prirono.util;

/** A wrapping class to provide value checking as well */
public final class IntRangeParser implements Converter {
	final int min,max;
	public IntRangeParser() {min=Integer.MIN_VALUE;max=Integer.MAX_VALUE;}
	public Object parse(String s) throws ParseException2 {
		final int v=ValueParser.parseInt(s);
		if (v<min || v>max) { 
			// For example, min 1 with max Integer.MAX_VALUE skips this branch and gives the
			// "larger than or equal to 1" message.
			if(min != Integer.MIN_VALUE && max != Integer.MAX_VALUE) {
				throw new ParseException2("Must be a number between "+min+" and "+max);
			} else if(min != Integer.MIN_VALUE) {
				throw new ParseException2("Must be a number larger than or equal to "+min);
			} else if(max != Integer.MAX_VALUE) {
				throw new ParseException2("Must be a number small then or equal to "+max);
			}
			return null;
		}
		return v;
	}
}
