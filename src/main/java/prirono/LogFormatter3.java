package prirono;

import prirono.util.TextBuilder;

public final class LogFormatter3
        extends LogFormatter2
        implements EventHandler {
    @Override
    public final void logMessage(StringTransformer trans, TextBuilder bld, PacketHeader2 h) {
        switch (h.getType()) {
            case 6: {
                String error = LogFormatter.levelName(h.getHeaderFlags());
                bld.appendText("Sender Msg: ").appendText(error).appendText("Busy loop detected. Turns off logs");
                break;
            }
        }
    }

    @Override
    public final void logRecord(StringTransformer trans, TextBuilder bld, LogEntry entry, long size) {
        if (entry.payload == null) {
            bld.appendText("Desc: ").appendText(entry.category).appendText("\nnull logged");
        } else if (entry.payload instanceof Throwable) {
            bld.appendText("Desc: ").appendText(entry.category).appendChar('\n');
            Time.report(bld, (Throwable) entry.payload);
        } else {
            if (!(entry.category == null || entry.category.trim().length() == 0)) {
                bld.appendText(entry.category).appendText(":\n");
            }

            formatValue(bld, entry.payload, true);

            if (entry.rootCause != null) {
                bld.appendText("\nAutoStackTrace: (Level: ").appendText(LogFormatter.levelName(entry.getHeaderFlags())).appendText(")\n");

                Time.report(bld, entry.rootCause);
            }
        }
        // The body is transformed before the thread and detail line is appended.
        trans.transform(bld);
        LogFormatter.formatLogLine(trans, bld, entry.thread, entry.detail, entry.getHeaderFlags());
    }
}
