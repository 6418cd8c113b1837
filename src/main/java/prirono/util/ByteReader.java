package prirono.util;

/**
 * A ByteSource2 whose data can also be read into a byte array.
 */
public interface ByteReader extends ByteSource2 {
	public int describe();

	/** 
	 * Reads data from this source into the given buffer, starting at the given offset.
	 * 
	 * @returns The number of bytes that were read.
	 */
	public int readInto(byte[] buf, int offs);
}
