/*
 * Tracks received sequence numbers in the range from lower up to upper. lower advances past
 * contiguous received numbers and past gaps up to the lowest recent arrival, and skipped numbers
 * go to an optional missing list. Incoming values lie within one window and are mapped to the
 * absolute sequence at or just above lower's window base. In sliding mode upper moves with lower,
 * so the range size stays fixed.
 */
package prirono;

import prirono.collection.util.ObjectSet;
import prirono.util.ArrayUtils;
import prirono.util.BitUtil;
import prirono.util.LongList;
import prirono.util.PropertyDump;
import prirono.util.TextBuilder;

public final class ReceiveWindow {
	public int receive(long sequence, boolean discard) {
		int count = 0;
		// Values outside 0 to windowSize-1, or whose mapped sequence falls outside the range, are
		// ignored and return 0.
		if ((sequence >= 0L) && (sequence < this.windowSize)) {
			// Adds the base of lower's window, then one more window if the result is below lower.
			// For example, with windowSize 16 and lower 35, value 2 maps to 34 and then 50, while
			// value 5 maps to 37.
			sequence += (this.lower & (this.windowSize - 1L ^ 0xFFFFFFFF));
			if (sequence < this.lower)
				sequence += this.windowSize;
			if ((sequence >= this.lower) && (sequence < this.upper)) {
				this.maxReceived = Math.max(this.maxReceived, sequence + 1L);
				if (!discard)
					this.received.add(new Long(sequence));
				// The recent list is emptied once full, so lowestRecent sees only arrivals since
				// the last clear.
				if (this.recent.size() == this.recentCapacity)
					this.recent.clear();
				this.recent.add(sequence);
				long lowest = lowestRecent();
				// Gaps below the lowest recent arrival count as missing, and the count is
				// returned. For example, with lower 10 and recent holding only 12 after 12
				// arrives, 10 and 11 go missing, lower ends at 13 and 2 is returned.
				count = advance(lowest == 9223372036854775807L ? 0L : lowest);
			}
		}
		return count;
	}
	public ReceiveWindow(int recentCapacity, long start, long windowSize, boolean trackMissing,
						 boolean sliding, String label, LogOptions context) {
		// windowSize must be a power of two for the masking in receive.
		Assert.check(BitUtil.bitCount(windowSize) == 1);
		this.windowSize = windowSize;
		this.recentCapacity = recentCapacity;
		this.lower = start;
		this.upper = start;
		this.maxReceived = start;
		this.sliding = sliding;
		this.label = label;
		this.context = context;
		this.recent = new LongList(recentCapacity);
		if (trackMissing)
			this.missing = new LongList();
	}
	public String describe() {
		TextBuilder text = new TextBuilder();
		long[] receivedValues = ArrayUtils.toLongArray(this.received.toArray());
		ArrayUtils.sortLongs(receivedValues, 0, receivedValues.length);
		long[] recentValues = this.recent.toArray();
		ArrayUtils.sortLongs(recentValues, 0, recentValues.length);
		text.appendString(new StringBuilder().append("lower:").append(this.lower).append(" ").toString());
		text.appendString(new StringBuilder().append("< what we have: ").append(PropertyDump.format(receivedValues)).append(" ").toString());

		text.appendString(new StringBuilder().append("< max received: ").append(this.maxReceived).append(" ").toString());
		text.appendString(new StringBuilder().append("< upper: ").append(this.upper).toString());
		text.appendString(new StringBuilder().append(" recent: ").append(PropertyDump.format(recentValues)).toString());
		String result = String.valueOf(text);
		return result;
	}
	public long getLower() {
		return this.lower;
	}
	public long getMaxReceived() {
		return this.maxReceived;
	}
	public long getUpper() {
		return this.upper;
	}
	public void setUpper(long upper) {
		// upper may only grow.
		Assert.check(upper >= this.upper);
		this.upper = upper;
	}
	public long lowestRecent() {
		long lowest = 9223372036854775807L;
		int size = this.recent.size();
		for (int i = 0; i < size; i += 1)
			lowest = Math.min(lowest, this.recent.get(i));
		return lowest;
	}
	public void requestMissing() {
		// Declares every gap below the highest received number missing.
		advance(this.maxReceived);
	}
	public LongList takeMissing() {
		if (this.missing == null)
			Assert.checkWithMessage(false, "{%]y05");
		LongList result;
		if (this.missing.isEmpty()) {
			// When missing is empty, returns the shared empty list. Otherwise it hands over the
			// collected list and starts a fresh one, so each missing number is returned once.
			result = this.emptyList;
		} else {
			result = this.missing;
			this.missing = new LongList(16);
		}
		return result;
	}
	public long rangeSize() {
		return this.upper - this.lower;
	}
	private int advance(long limit) {
		int count = 0;
		for (; ; ) {
			// Each contiguous received number at lower is removed from the set as lower passes it.
			while (this.received.contains(new Long(this.lower))) {
				this.received.remove(new Long(this.lower));
				this.lower += 1L;
				if (this.sliding) {
					this.upper += 1L;
				}
			}
			if (this.lower >= limit)
				break;
			if (this.context.console) {
				Log2.log(new StringBuilder().append(this.context.header).append(" ").append(this.label).append("{%]EMj").append(this.lower).append("{%]8lw").append(describe()).toString(), 15, "{%]sOb");
			}
			count += 1;
			if (this.missing != null)
				this.missing.add(this.lower);
			this.lower += 1L;
			if (this.sliding) {
				this.upper += 1L;
			}
		}
		return count;
	}
	private final ObjectSet received = new ObjectSet(2);
	private final LongList emptyList = new LongList(0);
	private final long windowSize;
	private final int recentCapacity;
	private long lower;
	private long upper;
	private long maxReceived;
	private boolean sliding;
	private String label;
	private LogOptions context;
	private final LongList recent;
	private LongList missing;
}
