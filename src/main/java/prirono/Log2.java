package prirono;

import java.io.PrintStream;

/**
 * The engine's log. Each record has a text (passed on as it is), a level (the low seven bits; a
 * lower number is more severe, 5 an error, 15 a detail) and a caller tag. Records at or below the
 * set level are written to standard error; an error (below 10) also marks the time it was seen.
 */
public final class Log2 {

	private static volatile int level = 10;
	private static volatile long lastErrorTime;
	private static final PrintStream out = System.err;

	private Log2() {
	}

	public static void setLevel(int newLevel) {
		level = newLevel;
	}

	/** When the last error was logged (ms since 1970), 0 if none was. */
	public static long getTime() {
		return lastErrorTime;
	}

	public static void flush() {
		out.flush();
	}

	private static void write(Throwable error, Object about, Object message, int severity, String tag) {
		int lvl = severity & 127;
		if (lvl < 10) {
			lastErrorTime = System.currentTimeMillis();
		}
		if (lvl > level) {
			return;
		}
		StringBuilder line = new StringBuilder().append('[').append(tag).append("] ").append(lvl).append(' ').append(message);
		if (about != null) {
			line.append(" (").append(about).append(')');
		}
		synchronized (out) {
			out.println(line);
			if (error != null) {
				error.printStackTrace(out);
			}
		}
	}

	public static void log(Object message) {
		write(null, null, message, 15, null);
	}

	public static void log(Object message, int severity) {
		write(null, null, message, severity, null);
	}

	public static void log(Object message, int severity, String tag) {
		write(message instanceof Throwable ? (Throwable) message : null, null, message, severity, tag);
	}

	/** A record about an object (a Throwable gets its stack written too). */
	public static void log(Object about, Object message, int severity, String tag) {
		write(about instanceof Throwable ? (Throwable) about : null, about, message, severity, tag);
	}

	/** An assertion's record: always an error. */
	public static void log(Object message, String tag, String subTag) {
		write(null, subTag, message, 5, tag);
	}

	public static void log(Object message, int severity, String tag, String subTag) {
		write(null, subTag, message, severity, tag);
	}

	public static void info(Object message) {
		write(null, null, message, 15, null);
	}

	public static void logAt(Object message, int severity, String tag) {
		log(message, severity, tag);
	}

	public static void logAt(Object about, Object message, int severity, String tag) {
		log(about, message, severity, tag);
	}

	public static void logAt(Object message, int severity, String tag, String subTag) {
		write(null, subTag, message, severity, tag);
	}

	public static void logAt(Object about, Object message, int severity, String tag, String subTag) {
		write(about instanceof Throwable ? (Throwable) about : null, about + ", " + subTag, message, severity, tag);
	}

	public static void logCoded(Object message, int severity, String tag) {
		log(message, severity, tag);
	}

	public static void logMessage(Object message, int severity, String tag) {
		log(message, severity, tag);
	}

	public static void trace(Object message, int severity, String tag) {
		log(message, severity, tag);
	}

	public static void trace(Object message, Object about, int severity, String tag) {
		log(about, message, severity, tag);
	}

	public static void logTagged(Object message, Object about, int severity, String tag) {
		log(about, message, severity, tag);
	}

	public static void logDetailed(Object message, Object about, int severity, String tag) {
		log(about, message, severity, tag);
	}

	public static void logDetail(Object message, Object about, int severity, String tag) {
		log(about, message, severity, tag);
	}

	public static void logDirect(Object message, Object about, int severity, String tag) {
		log(about, message, severity, tag);
	}

	public static void logAtWith(Object message, Object about, int severity, String tag) {
		log(about, message, severity, tag);
	}

	/** A record under a tag and a sub-tag. */
	public static void logAtTagged(Object message, int severity, String tag, String subTag) {
		write(null, subTag, message, severity, tag);
	}

	public static void logAtTagged(Object about, Object message, int severity, String tag) {
		log(about, message, severity, tag);
	}

	public static void report(Object message, int severity, String tag) {
		log(message, severity, tag);
	}

	public static void report(Object about, Object message, int severity, String tag) {
		log(about, message, severity, tag);
	}

	public static void logException(Throwable error, Object message, int severity) {
		write(error, null, message, severity, null);
	}

	public static void logException(Throwable error, Object message, int severity, String tag) {
		write(error, null, message, severity, tag);
	}

	public static void logError(Throwable error, Object message, int severity, String tag) {
		write(error, null, message, severity, tag);
	}

	public static void logFor(Object about, Object message, int severity, String tag) {
		log(about, message, severity, tag);
	}
}
