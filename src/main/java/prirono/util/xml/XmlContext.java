package prirono.util.xml;

import prirono.collection.util.HashArrayMap;
import prirono.collection.util.LinkedNodeList;
import prirono.util.FileRef;
import prirono.util.OctoBuffer;
import prirono.util.ParseException2;
import prirono.util.StringRef;

/**
 * Parses one XML document from a string into an XmlNode tree. The declaration, comments,
 * processing instructions and a DOCTYPE are skipped; CDATA and text become text nodes, and a
 * run of text that is only whitespace is dropped.
 */
public final class XmlContext {

   /**
    * The source of documents parsed without a name.
    */
   public static final FileRef DEFAULT_SOURCE = new StringRef("xml");

   /**
    * The source that new nodes are tagged with.
    */
   FileRef currentSource;

   private final String text;
   private int pos;

   private XmlContext(FileRef source, String text) {
      this.currentSource = source;
      this.text = text;
   }

   public static XmlNode parse(String text) throws ParseException2 {
      return parse(DEFAULT_SOURCE, text);
   }

   public static XmlNode parse(FileRef source, String text) throws ParseException2 {
      return new XmlContext(source, text).document();
   }

   /**
    * Parses the buffer's content as UTF-8 without consuming it.
    */
   public static XmlNode parse(OctoBuffer buffer) throws ParseException2 {
      return parse(buffer.toText());
   }

   public static XmlNode parseDocument(OctoBuffer buffer) throws ParseException2 {
      return parse(buffer);
   }

   private XmlNode document() throws ParseException2 {
      skipMisc();
      if (!text.startsWith("<", pos)) throw error("root element expected");
      XmlNode root = element();
      skipMisc();
      if (pos < text.length()) throw error("content after the root element");
      return root;
   }

   // Skips whitespace, comments, processing instructions and a DOCTYPE between elements.
   private void skipMisc() throws ParseException2 {
      while (true) {
         while (pos < text.length() && isSpace(text.charAt(pos))) pos++;
         if (text.startsWith("<?", pos)) {
            pos = skipPast("?>");
         } else if (text.startsWith("<!--", pos)) {
            pos = skipPast("-->");
         } else if (text.startsWith("<!", pos) && !text.startsWith("<![CDATA[", pos)) {
            pos = skipPast(">");
         } else {
            return;
         }
      }
   }

   private int skipPast(String end) throws ParseException2 {
      int i = text.indexOf(end, pos);
      if (i < 0) throw error("missing " + end);
      return i + end.length();
   }

   private XmlNode element() throws ParseException2 {
      pos++; // '<'
      String name = name();
      HashArrayMap attrs = new HashArrayMap(4);
      while (true) {
         skipSpace();
         if (pos >= text.length()) throw error("unterminated tag <" + name);
         char c = text.charAt(pos);
         if (c == '/') {
            expect("/>");
            return new XmlNode(name, attrs, null, currentSource);
         }
         if (c == '>') {
            pos++;
            break;
         }
         String key = name();
         skipSpace();
         expect("=");
         skipSpace();
         attrs.put(key, quoted());
      }
      LinkedNodeList kids = new LinkedNodeList();
      StringBuilder chars = new StringBuilder();
      boolean hasText = false;
      while (true) {
         if (pos >= text.length()) throw error("missing </" + name + ">");
         char c = text.charAt(pos);
         if (c != '<' || text.startsWith("<![CDATA[", pos)) {
            if (c == '<') {
               int start = pos + 9;
               pos = skipPast("]]>");
               chars.append(text, start, pos - 3);
               hasText = true;
            } else if (c == '&') {
               chars.appendCodePoint(entity());
               hasText = true;
            } else {
               chars.append(c);
               hasText |= !isSpace(c);
               pos++;
            }
            continue;
         }
         // Text runs that are only whitespace are dropped.
         if (hasText) kids.add(new PcdataNode(currentSource, chars.toString()));
         chars.setLength(0);
         hasText = false;
         if (text.startsWith("</", pos)) {
            pos += 2;
            String end = name();
            if (!end.equals(name)) throw error("</" + end + "> closes <" + name + ">");
            skipSpace();
            expect(">");
            return new XmlNode(name, attrs, kids, currentSource);
         } else if (text.startsWith("<!--", pos) || text.startsWith("<?", pos)) {
            pos = skipPast(text.charAt(pos + 1) == '?' ? "?>" : "-->");
         } else {
            kids.add(element());
         }
      }
   }

   private String quoted() throws ParseException2 {
      if (pos >= text.length() || (text.charAt(pos) != '"' && text.charAt(pos) != '\'')) throw error("quoted value expected");
      char quote = text.charAt(pos++);
      StringBuilder value = new StringBuilder();
      while (true) {
         if (pos >= text.length()) throw error("unterminated attribute value");
         char c = text.charAt(pos);
         if (c == quote) {
            pos++;
            return value.toString();
         }
         if (c == '&') {
            value.appendCodePoint(entity());
         } else {
            value.append(c);
            pos++;
         }
      }
   }

   private int entity() throws ParseException2 {
      int end = text.indexOf(';', pos);
      if (end < 0) throw error("unterminated entity");
      String ref = text.substring(pos + 1, end);
      pos = end + 1;
      if (ref.equals("lt")) return '<';
      if (ref.equals("gt")) return '>';
      if (ref.equals("amp")) return '&';
      if (ref.equals("quot")) return '"';
      if (ref.equals("apos")) return '\'';
      try {
         if (ref.startsWith("#x")) return codePoint(Integer.parseInt(ref.substring(2), 16));
         if (ref.startsWith("#")) return codePoint(Integer.parseInt(ref.substring(1)));
      } catch (NumberFormatException e) {
         // reported below
      }
      throw error("unknown entity &" + ref + ";");
   }

   // A numeric reference above U+FFFF stays whole (a surrogate pair once appended); any other
   // value is taken as one char.
   private static int codePoint(int cp) {
      return cp > 0xFFFF && cp <= Character.MAX_CODE_POINT ? cp : (char) cp;
   }

   private String name() throws ParseException2 {
      int start = pos;
      while (pos < text.length()) {
         char c = text.charAt(pos);
         if (isSpace(c) || c == '>' || c == '/' || c == '=' || c == '<' || c == '"' || c == '\'') break;
         pos++;
      }
      if (pos == start) throw error("name expected");
      return text.substring(start, pos);
   }

   private void expect(String s) throws ParseException2 {
      if (!text.startsWith(s, pos)) throw error("'" + s + "' expected");
      pos += s.length();
   }

   private void skipSpace() {
      while (pos < text.length() && isSpace(text.charAt(pos))) pos++;
   }

   private static boolean isSpace(char c) {
      return c == ' ' || c == '\t' || c == '\n' || c == '\r';
   }

   private ParseException2 error(String message) {
      return new ParseException2(message + " at " + pos + " in " + currentSource);
   }
}
