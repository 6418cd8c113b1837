package prirono.util.xml;

import prirono.collection.util.BidirectionalCursor;
import prirono.collection.util.CircularBuffer;
import prirono.collection.util.Comparators;
import prirono.collection.util.Cursor;
import prirono.collection.util.KeyComparator;
import prirono.collection.util.MapCollection;
import prirono.collection.util.MutableMapLike;
import prirono.collection.util.OrderedCollection;
import prirono.util.ArrayUtils;
import prirono.util.FileRef;
import prirono.util.OctoBuffer;
import prirono.util.ParseException2;
import prirono.util.SourceLocated;
import prirono.util.TextAppender;
import prirono.util.TextBuilder;
import prirono.util.Transformer;
import prirono.util.Utf8TextBuilder;

/**
 * Extensions for the interface XmlElement that do not depend on the
 * class of the XML Item.
 */
public abstract class XmlElement2 implements XmlElement, SourceLocated, Transformer {


   /**
    * Shared ordering over names, text, attributes and children.
    */
   public static final KeyComparator NODE_ORDER=new NodeComparator();

   /**
    * Returns the name of this XML Item (tag name for a node).
    */
   abstract public String getName();

   abstract public OrderedCollection getChildNodes();

   abstract public String getText();

   abstract public MapCollection getAttributes();


   public final void checkName(String expected) throws ParseException2 {
      // The reference check passes for interned names. A null expected throws NullPointerException
      // unless the name is also null.
      if (expected!=getName()&&!expected.equals(getName()))
         throw new ParseException2(this
                                   , "This should be a <"+expected+"> node");
      // Reached only when the name matched.
      setClosed(false);
   }

   public final TextAppender writeOpenTag(TextAppender out, boolean writeAttributes) {
      out.appendChar('<').appendOrNull(getName());
      if (writeAttributes) {
         MapCollection attrs = getAttributes();
         // Attribute names are sorted, so the output does not depend on the map's iteration order.
         String[] atts=new String[attrs.size()];
         attrs.copyTo(atts);
         ArrayUtils.sortWithComparator(Comparators.byValue,atts);
         for (int i=0; i<atts.length; i++) {
            out.appendChar(' ');
            out.appendOrNull(atts[i]);
            out.appendChar('=');
            // Values are escaped non-aggressively with the default entity table.
            XmlEscape.appendAttribute(out,(String)attrs.lookup(atts[i]),false,null);
         }
      }
      // An element without children is written self-closed, e.g. "<a/>".
      if (getChildNodes().isEmpty()) out.appendChar('/');
      out.appendChar('>');
      return out;
   }

   public final String toXmlString() {
      return writeFormatted(new TextBuilder()).toString();
   }

   public final XmlElement2 getRequiredChild(String name) throws ParseException2 {
      XmlElement2 r=findChildNamed(name,null);
      if (r==null) throw new ParseException2(this,"This element should have a child with name "+name);
      return r;
   }

   @Override
   public final String getRequiredAttribute(String name) throws ParseException2 {
      String r=getAttributeOrDefault(name,null);
      if (r==null)
         throw new ParseException2(this
                                   ,"A '"+name+"' attribute is required here");
      return r;
   }

   public final XmlElement2 asWrapped() {
      return WrappedElement.wrap(this);
   }

   /**
    * Returns a list of the children of this element that have the
    * specified name, in the order that they appear in, or all children
    * when the name is null.
    */
   public final MutableMapLike getChildrenNamed(String name) {
      // A null name gives a fresh copy of all children.
      if (name==null) return new CircularBuffer(this.getChildNodes());
      else {
         // Interning lets the loop compare names by reference. Children must therefore carry
         // interned names, and every child must be an XmlElement2.
         name=name.intern();
         Cursor it = this.getChildNodes().iterator();
         MutableMapLike r=new CircularBuffer(4);
         while (it.hasNext()) {
            XmlElement2 x;
            if ((x=(XmlElement2)it.next()).getName()==name)
               r.add(x);
         }
         return r;
      }
   }

   /**
    * Returns a cursor that iterates over the children of this element.
    */
   public Cursor childIterator() {
      return getChildNodes().iterator();
   }

   /**
    * Returns a cursor that iterates over the attributes of this element.
    */
   public BidirectionalCursor getAttributeIterator() {
      return getAttributes().keyIterator();
   }

   /**
    * Returns the first child of this element with a given name.
    */
   public final XmlElement2 findChildNamed(String name,XmlElement2 deflt) {
      // A null name returns the default without scanning the children.
      if (name==null) return deflt;
      else {
         // Same reference comparison as in getChildrenNamed. The first match wins.
         name=name.intern();
         Cursor i=this.getChildNodes().iterator();
         while (i.hasNext()) {
            XmlElement2 x=(XmlElement2)i.next();
            if (x.getName()==name){
               deflt=x;
               break;
            }
         }
         return deflt;
      }
   }

   /**
    * Returns the number of children of this element.
    */
   public final int countChildren() {
      return getChildNodes().size();
   }

   // Source reference for the named attribute, or this element when the name is null.
   @Override
   public final SourceLocated attributeRef(String name_) {
      return name_==null?(SourceLocated)this:new NamedChildRef(this,name_);
   }

   /**
    * Returns a string representation of this element and its
    * children, using an XML notation, written with width 16.
    */
   public final String toShortString() {
      return toStringLimited(16);
   }

   /**
    * Returns a string representation of this element and its
    * children, using an XML notation, written with the given width.
    * @see #toString()
    */
   public final String toStringLimited(int numChars) {
      TextBuilder r=new TextBuilder();
      writeIndented(numChars, r);
      r.trim();
      return r.toString();
   }

   /**
    * Writes an XML representation of this Element and its children.
    */
   public final TextAppender writeFormatted(TextAppender w) {
      // Formats at a fixed width of 195.
      new XmlWriter(w,195).write(this);
      return w;
   }

   /**
    * Writes an XML representation of this Element and its children
    * with the given width.
    */
   public final TextAppender writeIndented(int width,TextAppender w) {
      new XmlWriter(w,width).write(this);
      return w;
   }


   public final void writeToStream(OctoBuffer output) {
      writeFormatted(new Utf8TextBuilder(output));
      output.advance(0);
   }

   /**
    * Called with false once the name has been checked; does nothing by default.
    */
   public void setClosed(boolean closed) {}

   @Override
   public final TextAppender transform(TextAppender target) {
      // Uses XmlWriter's default width, which is not the 195 used by writeFormatted.
      new XmlWriter(target).write(this);
      return target;
   }

   @Override
   public final String describe() {
      return describeLocation(null);
   }

   static String describeAt(XmlElement2 e, String name) {
      return e.describeLocation(name);
   }

   private String describeLocation(String name) {
      FileRef n = getSource();
      TextBuilder buf=new TextBuilder();
      // Attributes are listed only when there is no real source location to identify the element.
      writeOpenTag(buf,n==null||n==XmlContext.DEFAULT_SOURCE);
      if (name!=null) {
         buf.appendOrNull(" attribute '");
         buf.appendOrNull(name);buf.appendChar2('\'');
      }
      // Example result: "<a x="1"/> attribute 'n'", followed by " at " and the source when one is
      // known.
      if (n!=null) buf.appendOrNull(" at ").appendObject(n);
      return buf.toString();
   }


   @Override
   public final String toString() {
      TextBuilder b=new TextBuilder();
      this.transform(b);
      // Surrounding whitespace left by the writer is dropped.
      b.trim();
      return b.toString();
   }
}
