/*
 * Holds a byte array, stored as given, behind the Sentinel marker interface.
 */
package prirono.util;

public final class ByteHolder implements Sentinel {
	
	// -------- Fields --------

	byte[] bytes;

	// -------- Construction --------

	public ByteHolder(final byte[] _bytes) { bytes = _bytes; }
}
