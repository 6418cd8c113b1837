/*
 * Every getter returns 0, and writeTo leaves the buffer untouched and returns 0.
 */
package prirono;

import prirono.util.ByteBuffer2;

/**
 * <code>Packet</code> that has no content.
 */
public final class EmptyNhSource implements Packet {
	

	
	public final int getHeaderFlags() {
		return 0;
	}
	
	public final short getPriority() {
		return 0;
	}
	
	
	public final int writeTo(ByteBuffer2 buf, long depth) {
		return 0;
	}

}
