/*
 * Dispatches logged packets by priority to overridable hooks that write into a TextBuilder, and
 * offers formatValue for rendering arbitrary objects. The default hooks write nothing, and
 * logZeroSource and logSpan are final, so those two packet kinds always produce no text.
 */
package prirono;

import prirono.util.TextAppender;
import prirono.util.TextBuilder;
import prirono.util.Transformer;

/**
 * Event handler for formatting packets into text.
 * Subclass and override specific methods to build customized log formatting code.
 * 
 * @see LogFormatter
 */
public class LogFormatter2 implements EventHandler {
  public LogFormatter2() {}
  
  /** Append the value of the object to the TextBuilder, trimming String values if trim is true. */
  protected final TextAppender formatValue(TextBuilder textBuilder, Object value, boolean trim) {
    // null gives "(null)"; strings are appended directly and trimmed only when trim is set.
    if (value == null)
      return textBuilder.appendOrNull("(null)"); 
    else if (value instanceof String) {
      String str = (String)value;
      if (trim)
        return textBuilder.appendOrNull(str.trim());
      else
        return textBuilder.appendOrNull(str); 
    }
    int len;
    try {
      if (value instanceof Transformer) {
        // Remembering the length lets trimFrom trim only the text the Transformer wrote, leaving
        // earlier content untouched.
        len = textBuilder.length();
        ((Transformer)value).transform(textBuilder);
        if (trim)
          textBuilder.trimFrom(len);
        return textBuilder;
      }
      else {
        String str = String.valueOf(value);
        if (trim)
          return textBuilder.appendOrNull(str.trim());
        else
          return textBuilder.appendOrNull(str); 
      }
    }
    catch (Throwable cause) {
      // Handles OOM
      textBuilder.appendOrNull("\n\n******\nWe got a throwable while logging an object:\n");
      // Any Throwable from transform or toString is written into the output as a banner instead of
      // propagating; an OutOfMemoryError writes only OOM rather than a formatted trace.
      if (cause instanceof OutOfMemoryError)
        textBuilder.appendOrNull("OOM");
      else
        textBuilder.appendOrNull(Time.formatTrace(cause));
      textBuilder.appendOrNull("******\n\n");
      return textBuilder;
    }
  }
  
  @Override
  public final void onResult(StringTransformer emitter, TextBuilder formatter, Packet result, long time) {
    // Priorities 5, 8 and 12 are ignored. Any priority without a case logs its number and goes to
    // LogFormatter.formatLogLine.
    switch (result.getPriority()) {
      // Each case casts the packet to the type its hook expects, so a packet of another class
      // throws ClassCastException.
      case 3: logRecord(emitter, formatter, (LogEntry)result, time); break;
      case 5:
      case 8:
      case 12: break;
      case 6: logMessage(emitter, formatter, (PacketHeader2)result); break;
      case 7: logDisconnect(formatter, (EmptyResult)result); break;
      case 9: logZeroSource(formatter, (ZeroSource)result); break;
      case 4: logSpan(formatter, (ServerInfoPacket)result, time); break;
      default:
        formatter.appendOrNull("Unknown ILoggable class ").appendInt(result.getPriority());
        LogFormatter.formatLogLine(emitter, formatter, "nullFormater", "", result.getHeaderFlags());
    }
  }
  
  public void logRecord(StringTransformer emitter, TextBuilder formatter, LogEntry logEntry, long base) {}
  
  public void logDisconnect(TextBuilder formatter, EmptyResult emptyResult) {}
  
  public final void logZeroSource(TextBuilder formatter, ZeroSource zeroSource) {
    // Do nothing
  }
  
  public final void logSpan(TextBuilder formatter, ServerInfoPacket spanPacket, long base) {
    // Do nothing
  }
  
  public void logMessage(StringTransformer emitter, TextBuilder formatter, PacketHeader2 packet) {}
}
