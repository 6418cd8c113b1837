/*
 * Presents another XmlElement2 through a wrapper that forwards its name, text, attributes, source
 * and closing to that element. Its child list holds the wrapped element's children, each passed
 * through wrap. wrap only wraps XmlNode instances and returns any other element as it is.
 */
package prirono.util.xml;

import prirono.collection.util.BidirectionalCursor;
import prirono.collection.util.CircularBuffer;
import prirono.collection.util.Cursor;
import prirono.collection.util.MapCollection;
import prirono.collection.util.OrderedCollection;
import prirono.util.FileRef;

public final class WrappedElement extends XmlElement2 {

   private XmlElement2 wrapped;
   private CircularBuffer cachedChildren;

   @Override
   public MapCollection getAttributes() {
      return wrapped.getAttributes();
   }

   WrappedElement(XmlElement2 wrapped_) {
      wrapped=wrapped_;
   }
                  
   static XmlElement2 wrap(XmlElement2 el) {
      return (el instanceof XmlNode)?new WrappedElement(el):el;
   }

   @Override
   public String getName() {
      return wrapped.getName();
   }

   @Override
   public String getText() {
      return wrapped.getText();
   }

   @Override
   public void setClosed(boolean c) {
      wrapped.setClosed(c);
   }

   @Override
   public OrderedCollection getChildNodes() {
      // The list is built on the first call and then reused, so changes to the wrapped element's
      // children after that call do not show up here.
      if (cachedChildren==null) {
         OrderedCollection children=wrapped.getChildNodes();
         // Sized to the current child count, so it does not grow while it is being filled.
         CircularBuffer r=new CircularBuffer(children.size());
         for (Cursor i=children.iterator();i.hasNext();)
            r.addLast(wrap((XmlElement2)i.next()));
         cachedChildren=r;
      }
      return cachedChildren;
   }


   @Override
   public FileRef getSource() {
      return wrapped.getSource();
   }

   @Override
   public String getAttributeOrDefault(String name,String deflt) {
      return wrapped.getAttributeOrDefault(name,deflt);
   }

   @Override
   public boolean hasAttribute(String name) {
      return wrapped.hasAttribute(name);
   }

   @Override
   public BidirectionalCursor getAttributeIterator() {
      return wrapped.getAttributeIterator();
   }
}
