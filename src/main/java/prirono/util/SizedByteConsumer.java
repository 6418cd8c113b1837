package prirono.util;

/** 
 * A byte-consumer that redeclares the writing and advancing methods of ByteConsumer.
 */
public interface SizedByteConsumer extends ByteConsumer {
	/**
	 * Is called to write as much as possible of the referenced byte array (or part of it.
	 * Returns the number of bytes actually written
	 */
	public int write(byte[] b);
	
	/**
	 * Is called to write as much as possible of the referenced byte array (or part of it.
	 * Returns the number of bytes actually written
	 */
	public int write(byte[] b,int offs,int len);
	
	/** 
	 * Is called to indicate that the image should be advanced by the given number of bytes. 
	 * Returns the number of bytes actually advanced.
	 */
	public int advance(int i);
}
