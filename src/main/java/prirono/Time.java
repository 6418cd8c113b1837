package prirono;

import java.io.PrintWriter;
import java.io.StringWriter;

import prirono.util.TextBuilder;

/**
 * The process clock, in milliseconds. It never goes backwards, whatever the wall clock does.
 */
public final class Time {
    private static final long ORIGIN_NANOS = System.nanoTime();
    private static final long ORIGIN_MILLIS = System.currentTimeMillis();

    private Time() {
    }

    public static long currentTime() {
        return ORIGIN_MILLIS + (System.nanoTime() - ORIGIN_NANOS) / 1000000L;
    }

    public static long now() {
        return currentTime();
    }

    /**
     * The wall clock, which may jump when the system time is set.
     */
    public static long wallClockMillis() {
        return System.currentTimeMillis();
    }

    /**
     * A value below 1 is a programming error.
     */
    public static long requirePositive(long value) {
        if (value < 1) {
            throw new IllegalArgumentException("not positive: " + value);
        }
        return value;
    }

    public static String formatTrace(Throwable t) {
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out, true));
        return out.toString();
    }

    /**
     * Appends the stack trace of t, causes included.
     */
    public static void report(TextBuilder out, Throwable t) {
        out.appendText(formatTrace(t));
    }
}
