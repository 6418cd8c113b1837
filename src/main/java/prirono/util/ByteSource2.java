package prirono.util;

/** 
 * Interface for sources that write their data to a ByteConsumer.
 */
public interface ByteSource2 {
	/** 
	 * Writes data from this source to the given consumer.
	 */
	public int pipeTo(ByteConsumer target);
}
