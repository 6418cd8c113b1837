/*
 * Locates a named attribute of an element for messages, taking the element's source and describing
 * it as the element's open tag followed by the attribute name.
 */
package prirono.util.xml;

import prirono.util.FileRef;
import prirono.util.SourceLocated;

public class NamedChildRef implements SourceLocated {

   final XmlElement2 element;
   private final String name;

   NamedChildRef(XmlElement2 el,String name_) {
      element=el;
      name=name_;
   }

   @Override
   public FileRef getSource() {
      return element.getSource();
   }

   @Override
   public String describe() {
      return XmlElement2.describeAt(element,name);
   }
}
