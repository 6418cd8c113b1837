/*
 * Declares a byte channel that accepts output from a ByteSource, a bounded ByteSource or a byte
 * array slice, holds Stoppable listeners, reports available bytes, and can flush and shut down.
 */
package prirono;

import prirono.util.ByteSource;

public interface Channel extends SslChannel, Connectable {
	public abstract int write(ByteSource source);

	public abstract int writeAtMost(ByteSource source, int limit);

	public abstract int writeBytes(byte[] data, int offset, int length);

	public abstract void addListener(Stoppable listener);

	public abstract void removeListener(Stoppable listener);

	public abstract void flush();

	public abstract int available();

	@Override
	public abstract void shutdown();
}
