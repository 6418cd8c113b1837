/*
 * Builds an ordered list of child nodes, buffering character text between them and turning it into
 * a PcdataNode whenever a node is appended, another builder is merged in, or the list is taken.
 * Text started through beginText becomes a node on flush even when the buffer is empty. Text added
 * only through appendChar becomes a node only once hasText is true; otherwise the buffer is
 * cleared without one.
 */
package prirono.util.xml;

import prirono.collection.util.LinkedNodeList;
import prirono.util.FileRef;
import prirono.util.TextBuilder;

public final class ContentBuilder {

   final XmlContext owner;
   private final LinkedNodeList nodes;
   boolean hasText;
   private FileRef pendingName;
   private FileRef pendingNamespace;
   private final TextBuilder buffer;

   // Turns the buffered text into a text node, then clears the buffer.
   private void flush() {
      // When both beginText and appendChar were used since the last flush, the source from
      // beginText is the one the node gets.
      if (pendingName!=null) {
         nodes.add(new PcdataNode(pendingName
                                       ,buffer.toString()));
         hasText=true;
      }
      else if (pendingNamespace!=null&&hasText)
         nodes.add(new PcdataNode(pendingNamespace, buffer.toString()));
      buffer.clear();
      pendingName=pendingNamespace=null;
   }

   public void append(XmlNode n) {
      flush();
      nodes.add(n);
   }

   public void appendFrom(ContentBuilder other) {
      flush();
      nodes.addAll(other.takeNodes());
   }

   /**
    * Returns the builder's own list rather than a copy, so any later append adds to the same list
    * the caller holds.
    */
   public LinkedNodeList takeNodes() {
      flush();
      return nodes;
   }

   public TextBuilder beginText(FileRef source) {
      // Only the first source given since the last flush is kept; later calls just return the same
      // buffer for the caller to write into.
      if (pendingName==null) pendingName=source;
      return buffer;
   }


   public void appendChar(char c) {
      buffer.appendChar2(c);
      // Records the owner's current source on every character, so the last character's source is
      // the one used.
      pendingNamespace=owner.currentSource;
   }
   
   public ContentBuilder(XmlContext owner_) {
      owner=owner_;
      nodes=new LinkedNodeList();
      pendingName=null;
      pendingNamespace=null;
      buffer=new TextBuilder();
   }

}
