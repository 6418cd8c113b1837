/*
 * Orders elements structurally: a null comes first, then elements are compared by name, text,
 * attribute count, child count and attribute contents. Last come the child lists, compared by a
 * LexicographicComparator built on this same comparator, so the comparison recurses down the tree.
 */
package prirono.util.xml;

import prirono.Assert;
import prirono.collection.util.CollectionComparator;
import prirono.collection.util.Comparators;
import prirono.collection.util.KeyComparator;
import prirono.collection.util.LexicographicComparator;

public class NodeComparator implements KeyComparator {

   final private KeyComparator attributeOrder=
      new CollectionComparator(Comparators.byKey,Comparators.byKey);
   final private KeyComparator childOrder=new LexicographicComparator(this);

   @Override
   public int compare(Object a,Object b) {
      // Identical references compare equal, including two nulls.
      if (a==b) return 0;
      else if (a==null) return -1;
      else if (b==null) return 1;
      else {
         // Any non-null argument must be an XmlElement2, or the cast throws ClassCastException.
         XmlElement2 e1=(XmlElement2)a;
         XmlElement2 e2=(XmlElement2)b;
         int r=0;
         // Names and texts are first checked by reference, which skips the byKey call when both
         // are the same string object.
         if (e1.getName()!=e2.getName()) {
            r=Comparators.byKey.compare(e1.getName(),e2.getName());
            if (r!=0) return r;
            Assert.checkQuietWithMessage(false,"{%]NnB");
         }
         if (e1.getText()!=e2.getText()) {
            r=Comparators.byKey.compare(e1.getText(),e2.getText());
            if (r!=0) return r;
         }
         // Counts are compared before contents, so for example 2 attributes against 3 returns -1
         // without walking either collection.
         r=e1.getAttributes().size()-e2.getAttributes().size();
         if (r!=0) return r;
         r=e1.countChildren()-e2.countChildren();
         if (r!=0) return r;
         r=attributeOrder.compare(e1.getAttributes(),e2.getAttributes());
         if (r!=0) return r;
         return childOrder.compare(e1.getChildNodes(),e2.getChildNodes());
      }
   }

   NodeComparator() {}
      
}
