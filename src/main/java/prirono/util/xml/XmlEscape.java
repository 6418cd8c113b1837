package prirono.util.xml;

import prirono.collection.util.Cursor;
import prirono.collection.util.LinkedNodeList;
import prirono.collection.util.MapCollection;
import prirono.collection.util.ObjectCollection;
import prirono.util.PropertyDump;
import prirono.util.TextAppender;

/**
 * Static helpers for writing text and attribute values as XML.
 */
public final class XmlEscape {

   public static final String LINE_SEPARATOR=System.getProperty("line.separator").intern();

   /**
    * Appends s to the given appender, writing the characters that cannot
    * stand as they are as entity or numeric character references.
    */
   public static TextAppender appendEscaped(TextAppender to, String s, String specialSymbols,
                                            boolean escapeMoreAggressively,
                                            MapCollection additionalEntities) {
      // A null entity map falls back to XmlEntities.ENTITIES.
      if (additionalEntities==null) additionalEntities=XmlEntities.ENTITIES;
      int i=0;
      int len=s.length();
      while (i<len) {
         int c = s.codePointAt(i);
         // Characters below 127 pass through unchanged, except '&', those in specialSymbols, and
         // control characters other than CR, LF and TAB. For example, char 7 becomes "&#7;". DEL
         // (127) always falls through to escaping.
         if (c<127) {
            if (c!='&' &&specialSymbols.indexOf((char) c)<0 &&
                (c >= 32||(c==13||c==10||c==9))) {
               to.appendChar((char) c);
               i++;
               continue;
            }
            // otherwise, we fall through to escaping the character
         }
         else {
            // A supplementary code point spans two chars. This extra step and the one below
            // together move past both.
            if (c > 0xFFFF) i++;
            if (!escapeMoreAggressively&&PropertyDump.isPlainCodePoint(c)) {
               to.appendCodePoint(c);
               i++;
               continue;
            }
         }
         i++;
         to.appendChar('&');
         // The apostrophe is never looked up, so it always comes out numeric as "&#39;".
         // Supplementary code points cannot be a char key, so they are never looked up either.
         String entity = (c != '\'' && c <= 0xFFFF)?
                         (String) additionalEntities.lookup(Character.valueOf((char) c)):null;
         if (entity != null) to.appendOrNull(entity); else {
            to.appendChar('#');
            // Decimal is used below 1000 and lowercase hex above: 233 gives "&#233;", 8364 gives
            // "&#x20ac;".
            if (c<1000) to.appendInt(c);
            else {
               to.appendChar('x').appendOrNull(Integer.toHexString(c));
            }
         }
         to.appendChar(';');
      }
      return to;
   }


   /**
    * XmlNode elements are added as they are. Any other element contributes its text.
    */
   public static LinkedNodeList collectNodes(ObjectCollection elements) {
      LinkedNodeList nodes=new LinkedNodeList();
      for (Cursor i=elements.iterator(); i.hasNext();) {
         Object e=i.next();
         if (e instanceof XmlNode) nodes.add(e);
         else {
            nodes.add(((XmlItem)e).getText());
         }
      }
      return nodes;
   }

   public static TextAppender appendAttribute(TextAppender out, String text,
                                              boolean escapeAggressively, MapCollection entities) {
      // Text holding '<', '&', a newline or non-plain characters is always escaped inside double
      // quotes. The newline is in the special set, so it is written as "&#10;".
      if (text.indexOf('<')>=0||
          text.indexOf('&')>=0||
          text.indexOf('\n')>=0||
          !PropertyDump.isPlainString(text)) {
         appendEscaped(out.appendChar('"'), text, "&<\"\n", escapeAggressively, entities).
            appendChar('"');
      }
      else {
         // Otherwise the text is written literally, in whichever quote it does not contain. It is
         // escaped only when it holds both kinds of quote.
         if (text.indexOf('"')<0)
            out=out.appendChar('"').appendOrNull(text).appendChar('"');
         else if (text.indexOf('\'')<0)
            out=out.appendChar('\'').appendOrNull(text).appendChar('\'');
         else appendEscaped(out.appendChar('"'), text, "&<\"\n", escapeAggressively, entities).
           appendChar('"');
      }
      return out;
   }
}
