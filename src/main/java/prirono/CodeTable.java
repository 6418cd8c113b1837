package prirono;

import java.io.FileNotFoundException;
import java.io.IOException;

import prirono.util.TextBuilder;

/**
 * The table that would turn the hidden strings of log text (such as "{%]sLy") back into words.
 * This build has no such table and reads none: hidden strings are passed on as they are, so the
 * loggers keep StringTransformer.DEFAULT.
 */
public final class CodeTable implements StringTransformer {

	/** Whether hidden strings can be turned back into words: not in this build. */
	public static boolean isSupported() {
		return false;
	}

	/** Fails, since this build carries no table to load. */
	public CodeTable(String tableName) throws IOException {
		throw new FileNotFoundException(tableName);
	}

	@Override
	public TextBuilder transform(TextBuilder source) {
		return source;
	}
}
