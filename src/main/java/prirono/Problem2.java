/*
 * Error report made of an errno, optional debug text and a list of ProblemItem messages,
 * convertible to and from a problem XML element. When it is parsed from XML it keeps the source
 * element, and toXml reuses that element as it is. Every mutator therefore drops the source,
 * logging that it does, so toXml rebuilds from the fields. Builder methods return this for
 * chaining.
 */
package prirono;

import prirono.collection.util.CircularBuffer;
import prirono.collection.util.Cursor;
import prirono.util.ParseException;
import prirono.util.PropertyDump;
import prirono.util.TextBuilder;
import prirono.util.ValueParser;
import prirono.util.xml.XmlElement2;
import prirono.util.xml.XmlNode;
import prirono.util.xml.XmlUtil;

public final class Problem2 {
	Problem2 setCause(Throwable cause) {
		// Replacing existing debug text is logged with the old and new values before the
		// overwrite.
		if (this.debug != null)
			Log2.log(new StringBuilder().append("{%]BR+").append(this.debug).append("{%]RRy").append(cause).toString(), 10, "{%]VKn");
		this.debug = String.valueOf(cause);
		clearSource();
		return this;
	}
	public static Problem2 fromElement(XmlElement2 element) throws ParseException {
		element.checkName("problem");
		String debugText = element.getAttributeOrDefault("debug", (String) null);
		// Errno defaults to 0, which toString and toXml treat as absent.
		int errnoValue = ValueParser.getIntOrDefault(element, "errno", 0);
		CircularBuffer problemItems = new CircularBuffer();
		Cursor cursor = element.getChildrenNamed("pitem").iterator();
		while (cursor.hasNext())
			problemItems.addLast(ProblemItem.fromXml((XmlElement2) cursor.next()));
		return new Problem2(errnoValue, problemItems, debugText, element);
	}
	Problem2 setDebug(String debugText) {
		if (this.debug != null)
			Log2.log(new StringBuilder().append("{%]BR+").append(this.debug).append("{%]RRy").append(debugText).toString(), 10, "{%]VKn");
		this.debug = debugText;
		clearSource();
		return this;
	}
	Problem2 traceDefault() {
		addTrace(15);
		return this;
	}
	Problem2 addMessage(String message) {
		this.items.addLast(new ProblemItem(message, null));
		clearSource();
		return this;
	}
	Problem2 addMessageWithDetail(String message, String detail) {
		this.items.addLast(new ProblemItem(message, new String[]{detail}));
		clearSource();
		return this;
	}
	@Override
	public String toString() {
		TextBuilder text = new TextBuilder();
		if (this.debug != null)
			text.appendString(new StringBuilder().append(this.debug).append(": ").toString());
		// For example, debug text io and errno 5 give io: followed by the formatted items, then
		// (5).
		text.appendString(PropertyDump.format(this.items));
		if (this.errno != 0)
			text.appendString(new StringBuilder().append("(").append(this.errno).append(")").toString());
		String result = String.valueOf(text);
		return result;
	}
	Problem2 addTrace(int level) {
		Log2.log(new StringBuilder().append("{%]2uT").append(this).toString(), level, "{%]VKn");
		return this;
	}
	Problem2 addTraced(Object source, int level) {
		Log2.log(source, new StringBuilder().append("{%]2uT").append(this).toString(), level, "{%]VKn");
		return this;
	}
	public static Problem2 fromXml(XmlNode node) {
		// Returns null when there is no problem child. On a parse error it returns a problem built
		// from the exception text instead of throwing.
		Problem2 problem = null;
		XmlElement2 problemNode = node.findChildNamed("problem", (XmlNode) null);
		if (problemNode != null)
			try {
				problem = fromElement((XmlElement2) problemNode);
			} catch (ParseException e) {
				problem = ProtocolErrors.unknownType("" + e);
			}
		return problem;
	}
	private void clearSource() {
		if (this.source != null) {
			Log2.log("{%]BMB", 5, "{%]VKn");
			this.source = null;
		}
	}
	public XmlNode toXml() {
		XmlNode node;
		if (this.source != null) {
			// Reuses the kept source element, which is present only while nothing has been mutated
			// since parsing.
			node = XmlNode.fromNode(this.source, true);
		} else {
			node = new XmlNode("problem");
			if (this.debug != null)
				node.setAttribute("debug", this.debug);
			if (this.errno != 0)
				node.setAttribute("errno", "" + this.errno);
			node.addChildren(XmlUtil.collectNodes(this.items));
		}
		return node;
	}
	final CircularBuffer items;
	int errno;
	String debug;
	XmlElement2 source;
	private Problem2(int errno, CircularBuffer items, String debug, XmlElement2 source)
    {
		this.items = items;
		this.errno = errno;
		this.debug = debug;
		this.source = source;
	}
	/**
	 * Starts with an empty item list and no debug text or source.
	 */
	Problem2(int errno) {
		this.items = new CircularBuffer();
		this.errno = errno;
	}
}
