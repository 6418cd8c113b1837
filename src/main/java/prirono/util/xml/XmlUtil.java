package prirono.util.xml;

import prirono.collection.util.Cursor;
import prirono.collection.util.LinkedNodeList;
import prirono.collection.util.ObjectCollection;

/**
 * Turns items into XML nodes.
 */
public final class XmlUtil {
   private XmlUtil() {
   }

   /**
    * The nodes of the given XmlItems, in order.
    */
   public static LinkedNodeList collectNodes(ObjectCollection items) {
      LinkedNodeList nodes = new LinkedNodeList();
      for (Cursor i = items.iterator(); i.hasNext();) {
         nodes.add(((XmlItem) i.next()).toXml());
      }
      return nodes;
   }
}
