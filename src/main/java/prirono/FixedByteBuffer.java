package prirono;

import prirono.util.ByteConsumer;
import prirono.util.ByteReader;

/**
 * A sink whose result has a fixed size, such as a digest: the bytes written in are taken up, and
 * readInto, writeTo and pipeTo give the first minSize bytes of the size-byte result.
 */
public abstract class FixedByteBuffer extends BinaryPayload implements ByteReader {
	protected final int minSize;

	FixedByteBuffer(int size, int minSize) {
		Assert.checkQuiet(minSize <= size);
		this.minSize = minSize;
	}

	@Override
	public abstract int readInto(byte[] buffer, int pos);

	@Override
	public final int describe() {
		return minSize;
	}

	@Override
	public final void writeTo(ByteConsumer consumer) {
		pipeTo(consumer);
	}

	@Override
	public final int pipeTo(ByteConsumer target) {
		byte[] result = new byte[minSize];
		readInto(result, 0);
		return target.write(result);
	}
}
