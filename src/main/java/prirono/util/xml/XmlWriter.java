package prirono.util.xml;

import prirono.collection.util.Cursor;
import prirono.collection.util.OrderedCollection;
import prirono.util.TextAppender;
import prirono.util.TextBuilder;

/**
 * Writes an element and its children as XML text. An element that fits in the width, or that
 * holds text, is written on one line; otherwise its children go on lines of their own, indented
 * by two spaces per level.
 */
final class XmlWriter {

   private static final int DEFAULT_WIDTH = 80;

   private final TextAppender out;
   private final int width;

   XmlWriter(TextAppender out) {
      this(out, DEFAULT_WIDTH);
   }

   XmlWriter(TextAppender out, int width) {
      this.out = out;
      this.width = width;
   }

   void write(XmlElement2 e) {
      write(e, 0);
   }

   private void write(XmlElement2 e, int indent) {
      TextBuilder line = new TextBuilder();
      writeFlat(e, line);
      OrderedCollection children = e.getChildNodes();
      out.appendRepeated(' ', indent);
      if (indent + line.length() <= width || e.getText() != null || children.isEmpty() || holdsText(children)) {
         out.appendOrNull(line.toString());
      } else {
         e.writeOpenTag(out, true);
         out.appendChar('\n');
         for (Cursor i = children.iterator(); i.hasNext();)
            write((XmlElement2) i.next(), indent + 2);
         out.appendRepeated(' ', indent);
         out.appendOrNull("</").appendOrNull(e.getName()).appendChar('>');
      }
      out.appendChar('\n');
   }

   private static boolean holdsText(OrderedCollection children) {
      for (Cursor i = children.iterator(); i.hasNext();)
         if (((XmlElement2) i.next()).getText() != null) return true;
      return false;
   }

   private static void writeFlat(XmlElement2 e, TextAppender to) {
      String text = e.getText();
      if (text != null) {
         XmlEscape.appendEscaped(to, text, "<>", false, null);
         return;
      }
      e.writeOpenTag(to, true);
      OrderedCollection children = e.getChildNodes();
      if (!children.isEmpty()) {
         for (Cursor i = children.iterator(); i.hasNext();)
            writeFlat((XmlElement2) i.next(), to);
         to.appendOrNull("</").appendOrNull(e.getName()).appendChar('>');
      }
   }
}
