/*
 * Immutable pair of longs, compared part by part.
 */
package prirono;

public final class LongPair {

	public static final LongPair MINUS_ONE = new LongPair(-1L, -1L);
	public final long first;
	public final long second;

	public LongPair(long firstValue, long secondValue) {
		this.first = firstValue;
		this.second = secondValue;
	}

	static LongPair max(LongPair a, LongPair b) {
		return new LongPair(Math.max(a.first, b.first), Math.max(a.second, b.second));
	}

	@Override
	public String toString() {
		return String.valueOf(this.first) + "/" + String.valueOf(this.second);
	}

	/**
	 * exceedsAny is the exact opposite of isWithin; e.g. (3,9) against (5,8) exceeds in the second
	 * part, so isWithin is false.
	 */
	public boolean exceedsAny(LongPair limit) {
		return (this.first > limit.first || this.second > limit.second);
	}

	public boolean isWithin(LongPair limit) {
		return (this.first <= limit.first && this.second <= limit.second);
	}
}
