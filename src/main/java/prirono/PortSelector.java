package prirono;

import prirono.util.MathUtils;

/**
 * The ports a listener tries in turn: first the base port, then random ports of the range
 * [base, base + count), at most tries ports in all.
 */
public final class PortSelector {
	private final int base;
	private final int count;
	private final int tries;
	private int tried;

	public PortSelector(final int base, final int count, final int tries) {
		this.base = base;
		this.count = count;
		this.tries = tries;
	}

	/**
	 * The next port to try, or -1 when all tries are used.
	 */
	public int next() {
		if (tried >= tries) {
			return -1;
		}
		int port = tried == 0 ? base : base + MathUtils.randomBelow(count);
		tried++;
		return port;
	}
}
