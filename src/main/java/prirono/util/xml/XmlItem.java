package prirono.util.xml;

/**
 * An object that can be written as an XML node.
 * Implementations define toXml or toNode; each of the two answers through the other when it is
 * not defined.
 */
public interface XmlItem {

   /**
    * Returns a new node that describes this item.
    */
   default XmlNode toXml() {
      return toNode();
   }

   /**
    * Same as toXml.
    */
   default XmlNode toNode() {
      return toXml();
   }

   /**
    * Returns the text of this item's node; null unless the node is text.
    */
   default String getText() {
      return toXml().getText();
   }
}
