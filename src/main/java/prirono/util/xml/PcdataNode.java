/*
 * Represents a run of character text as a node named "<pcdata>" with empty attribute and child
 * collections; getText returns the public field.
 */
package prirono.util.xml;

import prirono.collection.util.HashArrayMap;
import prirono.collection.util.LinkedNodeList;
import prirono.util.SourceLocated;

public final class PcdataNode extends XmlNode {

   public String text;

   @Override
   public String getText() {
      return text;
   }


   public PcdataNode(SourceLocated src,String text_) {
      
      // A null src gives the node a null source.
      super("<pcdata>",new HashArrayMap(),new LinkedNodeList()
                 ,src==null?null:src.getSource());
      text=text_;
   }
   
}
