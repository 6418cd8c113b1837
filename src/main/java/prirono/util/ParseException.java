package prirono.util;

/**
 * Checked failure to parse text, with a message.
 */
public class ParseException extends Exception {
	public ParseException(String message) {
		super(message);
	}
}
