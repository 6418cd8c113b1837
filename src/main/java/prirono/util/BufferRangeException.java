package prirono.util;

/**
 * A position range outside the part of a stream that a buffer holds.
 */
public final class BufferRangeException extends RuntimeException {
	public BufferRangeException(long position, int length, long start, long end) {
		super("Range " + position + "+" + length + " is outside " + start + ".." + end);
	}
}
