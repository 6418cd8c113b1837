package prirono.util;

/**
 * A read past what a buffer holds.
 */
public class BufferException2 extends ParseException2 {
	public BufferException2() {
		super((String) null);
	}

	public BufferException2(String message) {
		super(message);
	}
}
