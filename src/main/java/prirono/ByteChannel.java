/*
 * Channel contract for reading into an OctoBuffer, optionally up to a limit, and for registering
 * read-ready and write-ready callbacks.
 */
package prirono;

import prirono.util.OctoBuffer;

public abstract interface ByteChannel extends StatusSource, SslChannel, Connectable {
	public abstract int read(OctoBuffer buffer);
	public abstract int read(OctoBuffer buffer,int limit);
	public abstract void setReadyHandler(Callback2 handler);
	public abstract void setWriteHandler(Callback2 handler);
	public abstract boolean isReading();
}
