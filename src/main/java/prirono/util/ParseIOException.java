package prirono.util;

import java.io.IOException;

/**
 * Wraps an IOException that occurred while parsing as a ParseException2.
 */
public final class ParseIOException extends ParseException2 {
	public ParseIOException(SourceLocated location,final IOException cause) {
		super(location,"While parsing: " + cause.getMessage());
		this.cause=cause;
	}
	
	/**
	 * Keeps the original IOException; only its message goes into the text.
	 */
	public final IOException cause;
}
