/*
 * Formats log events as plain text into a TextBuilder. A disconnect becomes one line of fields,
 * and a sent message gets its level and timestamp. A log record gets its sequence, time, level,
 * thread and optional description, followed by the payload or a stack trace. Message and record
 * output is passed through the given transformer, and record output ends with its line breaks
 * replaced by the platform separator.
 */
package prirono;

import prirono.util.IsoDateTime;
import prirono.util.TextBuilder;

public final class TextLogFormatter extends LogFormatter2 implements EventHandler
    {
    /**
     * Read once from the line.separator system property, so output uses the platform's line
     * ending.
     */
    private static final String newline=System.getProperty("line.separator");
    @Override
    public void logDisconnect(TextBuilder sb,EmptyResult request)
        {
        sb.appendText("Disconnect ").appendInt(request.length()).appendChar2(' ').appendText(request.text).appendChar2(' ').appendText(request.detail).appendChar2(' ').appendText(request.other);
        }

    @Override
    public void logMessage(StringTransformer transformer,TextBuilder sb,PacketHeader2 message)
        {
        String level=LogFormatter.levelName(message.getHeaderFlags());
        sb.appendText("Send Msg: ").appendText(level).appendText(" | Time: ");
        (new IsoDateTime(message.getTime())).format(sb,"yyyy-MM-dd HH:mm:ss.SSS");
        sb.appendText(" | ").appendObject(message);
        transformer.transform(sb);
        }

    @Override
    public void logRecord(StringTransformer transformer,TextBuilder sb,LogEntry record,long relativeTime)
        {
        sb.appendText("#:").appendLong(record.sequence).appendText(" | ");
        (new IsoDateTime(record.adjustTime(relativeTime))).format(sb,"yyyy-MM-dd HH:mm:ss.SSS");
        sb.appendText(" | Level: ").appendText(LogFormatter.levelName(record.level));
        sb.appendText(" | Thread: ").appendText(record.source);
        if (record.category!=null) sb.appendText(" | Desc: ").appendText(record.category);
        if (record.tag!=null) sb.appendText(record.tag);
        sb.appendText(newline);
        // A Throwable payload prints as a stack trace. Any other payload is formatted as a value,
        // followed by the root cause's trace if one was recorded.
        if (record.payload instanceof Throwable) Time.report(sb,(Throwable)record.payload);
        else
            {
            formatValue(sb,record.payload,false);
            sb.appendText(newline);
            if (record.rootCause!=null) {sb.appendText("Auto-stacktrace:").appendText(newline); Time.report(sb,record.rootCause);}
            }
        transformer.transform(sb);
        LogFormatter.formatLogLine(transformer,sb,record.thread,record.detail,record.getHeaderFlags());
        // Runs last, after every piece has been appended, including the trailer written by
        // formatLogLine.
        sb.replaceLineBreaks(newline);
        }
    }
