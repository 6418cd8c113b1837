package prirono.util;

/** Interface for writing a byte stream */
public interface ByteConsumer {
    /**
     * Lets the consumer pull data from the given source. Returns the number
     * of bytes consumed.
     */
    public int consume(ByteSource2 source);

    /**
     * Is called to write as much as possible of the referenced byte array (or
     * part of it. Returns the number of bytes actually written
     */
    public int write(byte[] b);

    /**
     * Is called to write as much as possible of the referenced byte array (or
     * part of it. Returns the number of bytes actually written
     */
    public int write(byte[] b, int offs, int len);

    /**
     * Is called to indicate that the image should be advanced by the given
     * number of bytes. Returns the number of bytes actually advanced.
     */
    public int advance(final int l);
}
