package prirono.util;

/**
 * A read past what a buffer holds.
 */
public class BufferException2 extends Exception {
	public BufferException2() {
		super();
	}

	public BufferException2(String message) {
		super(message);
	}
}
