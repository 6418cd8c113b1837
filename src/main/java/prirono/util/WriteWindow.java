package prirono.util;

import java.nio.ByteBuffer;

import prirono.Assert;
import prirono.OperationException;

/**
 * Convenience class for writing into an OctoBuffer.
 * <p/>
 * It will return a ByteBuffer giving access to the unused space of the OctoBuffer so that it can be filled directly.
 */
public final class WriteWindow {

	private OctoBuffer target;
	private boolean inUse, reserved;
	private ByteBuffer view;
	private int start;

	/**
	 * The first acquire on a new target only records it. The next acquire on the same target grows
	 * it once toward 2 * reserveSize.
	 */
	public ByteBuffer acquire(final OctoBuffer target) {
		Assert.check(target != null);
		Assert.check(!inUse);
		inUse = true;
		if (this.target == target) {
			if (!reserved) {
				reserved = true;
				final int want = 2 * reserveSize;
				if (target.toByteArray().length < want) {
					final int grow = want - target.describe();
					target.reserve(grow);
					target.truncate(grow);
				}
			}
		} else {
			this.target = target;
			reserved = false;
		}
		// Grows by reserveSize (reserve then rewind) when fewer than reserveSize bytes are free
		// past describe().
		if (reserveSize - (target.toByteArray().length - target.describe()) > 0) {
			target.reserve(reserveSize);
			target.truncate(reserveSize);
		}
		int windowSize;
		// A closed or unread target offers everything beyond describe(). Otherwise only the space
		// after limit is offered.
		if (target.isClosed() || target.position() == 0) {
			windowSize = target.toByteArray().length - target.describe();
		} else {
			windowSize = target.toByteArray().length - target.limit();
			if (windowSize < reserveSize) { // not enough room after the limit: compact first
				target.compact();
				Assert.check(target.position() == 0);
				windowSize = target.toByteArray().length - target.limit();
			}
		}
		start = target.limit();
		view = ByteBuffer.wrap(target.toByteArray(), start, windowSize);
		return view;
	}

	public void release() {
		Assert.check(inUse);
		inUse = false;
		if (view.array() != target.toByteArray()) {
			throw new OperationException("This case needs to be covered somehow.");
		} else {
			// Bytes the caller wrote into the window, counting from the old limit.
			final int populated = view.position() - start;
			target.reserve(populated);
			// A window with less than reserveSize left is dropped.
			if (view.remaining() < reserveSize) {
				view = null;
			}
		}
	}

	private final int reserveSize;

	public WriteWindow(final int reserveSize) {
		this.reserveSize = reserveSize;
	}
}
