/*
 * Represents a mutable XML element with an interned name, an attribute map, a child collection and
 * a source reference, and its fluent setters return this. Constructor overloads all funnel into
 * the four-argument form, which substitutes empty collections for null ones. fromNode converts any
 * XmlElement2 into this form, recursing when deep, and turns elements that carry text into
 * PcdataNode instances.
 */
package prirono.util.xml;

import prirono.Assert;
import prirono.collection.util.BidirectionalCursor;
import prirono.collection.util.CircularBuffer;
import prirono.collection.util.Cursor;
import prirono.collection.util.EmptyMapView;
import prirono.collection.util.HashArrayMap;
import prirono.collection.util.HashNodeSet;
import prirono.collection.util.LinkedNodeList;
import prirono.collection.util.MapCollection;
import prirono.collection.util.MutableMap;
import prirono.collection.util.MutableMapLike;
import prirono.collection.util.ObjectCollection;
import prirono.collection.util.OrderedCollection;
import prirono.util.ChainedFileRef;
import prirono.util.FileRef;
import prirono.util.SourceLocated;

/**
 * is a mutable generic xml node
 */
public class XmlNode extends XmlElement2 implements SourceLocated, XmlElement, XmlContainer
{

	/**
	 * Created empty when null is passed; getChildren and getChildNodes return this object itself,
	 * so changes made through them show here.
	 */
	private MutableMapLike children;

	/**
	 * Created when null is passed; setAttribute stores only non-null strings, but maps passed in
	 * or merged by addAttributes may hold other values.
	 */
	private MutableMap attributes;

	private String name;

	private FileRef namespace;

	public final XmlNode setName(final String name)
	{
		// Interning lets equal tag names share one String, and a null name throws
		// NullPointerException.
		this.name = name.intern();
		return this;
	}

	public XmlNode(final String tagName, final MutableMap attrs, final MutableMapLike kids, SourceLocated backPtr)
	{
		children = kids == null ? new LinkedNodeList() : kids;
		attributes = attrs == null ? new HashArrayMap(4) : attrs;
		name = tagName.intern();
		namespace = backPtr == null ? null : backPtr.getSource();

		// Only plain XmlNode instances report a tag that begins with "<"; subclasses skip this
		// check.
		if (tagName.startsWith("<") && getClass() == XmlNode.class)
		{
			Assert.checkQuietWithMessage(false, "{%]w7Z" + tagName + "{%]ZAC\n" + backPtr);
		}
	}

	public final String getAttribute(String key)
	{
		return (String) attributes.lookup(key);
	}

	public XmlNode(final String name)
	{
		this(name, null, null, null);
	}

	@Override
	public final String getAttributeOrDefault(String key, String defaultt)
	{
		Object object = attributes.lookup(key);
		// Missing keys and non-String values both yield defaultt.
		return object instanceof String ? (String) object : defaultt;
	}

	public static XmlNode fromNode(XmlElement2 elem, boolean deep, FileRef namespace, boolean deepDebug)
	{
		XmlNode d = null;
		if (elem != null)
		{
			MutableMapLike k;
			// Deep copies recurse, so every descendant becomes an XmlNode or a PcdataNode built
			// with the same namespace and deepDebug settings.
			if (deep)
			{
				ObjectCollection list = elem.getChildNodes();
				k = new CircularBuffer(list.size());
				for (Cursor i = list.iterator(); i.hasNext();)
				{
					XmlElement2 n = (XmlElement2) i.next();
					k.add(fromNode(n, true, namespace, deepDebug));
				}
			}
			else
			{
				// A shallow copy keeps the child elements as they are instead of converting them.
				k = new CircularBuffer(elem.getChildNodes());
			}
			final String text = elem.getText();
			// The element's own source is chained onto namespace only when deepDebug is set.
			FileRef copy = ChainedFileRef.chain(namespace, deepDebug ? elem.getSource() : null);
			// Non-null text produces a PcdataNode that holds only the source and text, so name,
			// attributes and children are not carried over.
			d = text == null ? new XmlNode(elem.getName(), new HashArrayMap(elem.getAttributes()), k, copy) //
					: new PcdataNode(copy, text);
		}
		return d;
	}

	public final XmlNode addAttributes(final MapCollection tmp)
	{
		attributes.putAll(tmp);
		return this;
	}

	@Override
	public final FileRef getSource()
	{
		return namespace;
	}

	public XmlNode(final String name, final MutableMap attrs, final MutableMapLike kids)
	{
		this(name, attrs, kids, null);
	}

	public final XmlNode setAttribute(String key, String value)
	{
		Assert.requireNonNull(key);
		Assert.requireNonNull(value);
		attributes.put(key, value);
		return this;
	}

	public final MutableMapLike getChildren()
	{
		return children;
	}

	@Override
	public BidirectionalCursor getAttributeIterator()
	{
		return getAttributeIterator2();
	}

	public final HashNodeSet iterateChildren()
	{
		return children.nodeSet();
	}

	public final XmlNode addChildren(ObjectCollection nodes)
	{
		children.containsAll(nodes);
		return this;
	}

	public final EmptyMapView getAttributeIterator2()
	{
		return attributes.iterator3();
	}

	public XmlNode(final String name, final MutableMap attrs, final FileRef namespce)
	{
		this(name, attrs, null, namespce);
	}

	@Override
	public final String getName()
	{
		return name;
	}

	@Override
	public Cursor childIterator()
	{
		return iterateChildren();
	}

	public XmlNode(final String name, final MutableMap attrs)
	{
		this(name, attrs, null, null);
	}

	public final XmlNode addChild(final XmlElement2 kid)
	{
		Assert.check(kid != null);
		children.add(kid);
		return this;
	}

	@Override
	public MapCollection getAttributes()
	{
		return getAttributes2();
	}

	/**
	 * Passes no namespace and turns deepDebug on, so each copied node records its element's
	 * source.
	 */
	public static XmlNode fromNode(XmlElement2 n, boolean deep)
	{
		return fromNode(n, deep, null, true);
	}

	public final MutableMap getAttributes2()
	{
		return attributes;
	}

	public final XmlNode findChild(final String nameOfChild, final XmlNode deflt)
	{
		// The cast throws ClassCastException if the match or deflt is not an XmlNode.
		return (XmlNode) super.findChildNamed(nameOfChild, deflt);
	}

	@Override
	public final boolean hasAttribute(String key)
	{
		return attributes.lookup(key) != null;
	}

	@Override
	public String getText()
	{
		// Because text is null, fromNode copies an XmlNode as an element rather than as a
		// PcdataNode.
		return null;
	}

	@Override
	public OrderedCollection getChildNodes()
	{
		return getChildren();
	}

	/**
	 * Orders nodes by their XML text, so nodes that write the same XML compare as 0.
	 */
	public static final class Comparison
	{
		/**
		 * Both nodes are serialized on every call, so the cost grows with subtree size, and a null
		 * argument throws NullPointerException.
		 */
		public static int compare(XmlNode a, XmlNode b)
		{
			return a.toXmlString().compareTo(b.toXmlString());
		}
	}
}
