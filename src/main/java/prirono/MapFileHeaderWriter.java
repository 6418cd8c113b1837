package prirono;

import prirono.util.TextAppender;

/** Writes the header line naming the deobfuscation map file */
public final class MapFileHeaderWriter {

	/**
	 * Writes a fixed text line followed by the platform line separator.
	 */
	public static void writeHeader(TextAppender out) {
		out.appendOrNull("(Deobfuscation file: android-sdk-1109222.map)");
		out.appendOrNull(System.getProperty("line.separator"));
	}

}
