package prirono.util.xml;

import prirono.util.ParseException2;
import prirono.util.SourceLocated;
import prirono.util.XmlChild;

/**
 * An element whose attributes can be read by name.
 * Implementations define getAttributeOrDefault or getAttribute(String, String); each of the two
 * answers through the other when it is not defined.
 */
public interface XmlElement extends XmlChild {

   /**
    * Returns whether the named attribute is present.
    */
   boolean hasAttribute(String name);

   /**
    * Returns the value of the named attribute, or deflt when it is missing.
    */
   default String getAttributeOrDefault(String name, String deflt) {
      return getAttribute(name, deflt);
   }

   /**
    * Same as getAttributeOrDefault.
    */
   default String getAttribute(String name, String deflt) {
      return getAttributeOrDefault(name, deflt);
   }

   /**
    * Returns the value of the named attribute, or null when it is missing.
    */
   default String getAttribute(String name) throws ParseException2 {
      return getAttributeOrDefault(name, null);
   }

   /**
    * Returns the value of the named attribute; a missing one is a parse error.
    */
   default String getRequiredAttribute(String name) throws ParseException2 {
      String r = getAttribute(name);
      if (r == null) throw new ParseException2(this, name, "A '" + name + "' attribute is required here");
      return r;
   }

   /**
    * Returns where the named attribute came from, or null when no source is known.
    */
   default SourceLocated attributeRef(String name) {
      return null;
   }

   /**
    * Same as attributeRef.
    */
   default SourceLocated getAttributeLocation(String name) {
      return attributeRef(name);
   }

   /**
    * Returns the child with the given name, or null; an element that keeps attributes only has none.
    */
   default XmlChild getChild(String name) {
      return null;
   }
}
