/*
 * Splits a string at a separator character, converts each piece with the element converter, and
 * returns the results as an Object array, rejecting arrays whose length falls outside the
 * configured bounds.
 */
package prirono.util;

public final class ArrayParser implements Converter { 

	final Converter element;
	final char sep;
	final int minCount,maxCount;
	
	public ArrayParser(Converter element, char sep) { 
		// Bounds of 0 and Integer.MAX_VALUE mean any element count is accepted.
		this(element,sep,0,Integer.MAX_VALUE);
	}
		
	public ArrayParser(Converter element, char sep,int minCount,int maxCount) {
		this.element=element;
		this.sep=sep;
		this.minCount=minCount;
		this.maxCount=maxCount;
	}
	
	public Object parse(String s) throws ParseException2 {
		final String[] p=PropertyDump.split(s,sep,false);
		final Object[] e=new Object[p.length];	
		for (int a=0;a<p.length;a++) {
			e[a]=element.parse(p[a]);
		}
		// The count is checked only after every piece has been converted, so a bad element's own
		// error is reported before a count error.
		if (e.length<minCount) throw new ParseException2 ("Too few elements. Needs at least "+minCount);
		if (e.length>maxCount) throw new ParseException2 ("Too many elements. Needs at most "+maxCount);
		return e;
	}
}
