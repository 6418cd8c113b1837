/*
 * Sliding-window sampler that splits a time range into a ring of slots and keeps per-slot sums,
 * element counts, minima and maxima as chosen by flags. Each query and each record first calls
 * advanceTo, which moves the ring forward and subtracts expired slots from the running totals.
 * Results therefore cover only the current slots. Rate, average, sum, min and max are read from
 * those totals. toString reports each enabled figure at the clock's current time.
 */
package prirono.util;

import prirono.Assert;
import prirono.Clock;

public final class RateSampler
{

	public RateSampler (Clock clock, int flags, long range, int valueCount)
	{
		Assert.requireNonNull (clock);
		this.clock = clock;
		// AVERAGE needs both the total and the element count, and RATE needs the total, so these
		// flags switch on their inputs; e.g. flags RATE (0x20) become 0x21.
		if ((flags & AVERAGE) != 0) flags |= TOTAL|ELEMENTS;
		if ((flags & RATE) != 0)    flags |= TOTAL;

		// All arrays have this constant size:
		if ((flags & TOTAL) != 0)
			sumSlots = new long[valueCount];
		else
			sumSlots = null;

		if ((flags & ELEMENTS) != 0)
			secondSlots = new long[valueCount];
		else
			secondSlots = null;

		if ((flags & MIN) != 0)
			minSlots = new long[valueCount];
		else
			minSlots = null;

		if ((flags & MAX) != 0)
			maxSlots = new long[valueCount];
		else
			maxSlots = null;

		this.flags = flags;
		slotCount = valueCount;
		// Slot width is range divided by slot count, rounded up, so the slots together span at
		// least range; e.g. range 1000 and 3 slots give width 334.
		slotWidth = range/(valueCount) + ((range % valueCount) != 0 ? 1 : 0);
		window = range;

		// windowStart begins at Long.MIN_VALUE, so advancing to 0 passes every slot. That zeroes
		// the sums and sets the min and max sentinels, then restarts the window at 0.
		advanceTo (0);
	}

	/**
	    Returns the average value per recorded element
	    within the window.
	*/
	public final long average (long now)
	{
		if ((flags & AVERAGE) == 0)
			Assert.checkWithMessage (false, "{%]5C+" + flags);
		advanceTo (now);
		// With no recorded elements, the default of -1 is returned instead of dividing by zero.
		return secondSum == 0 ? defaultValue : sum/secondSum;
	}

	public final void record (long timestamp, long value)
	{
		record (timestamp, value, 1);
	}

	private int wrap (int x)
	{
		// Callers step the index by one, so one addition or subtraction of slotCount brings it
		// into range; the modulo covers values further out.
		if (x >= slotCount)
			x -= slotCount;
		if (x < 0)
			x += slotCount;
		if (x >= 0 && x < slotCount)
			return x;
		return x % slotCount;
	}

	/**
	    Returns the total within the window.
	*/
	public final long sum (long now)
	{
		if ((flags & TOTAL) == 0)
			Assert.checkWithMessage (false, "{%]NaM" + flags);
		advanceTo (now);
		return sum;
	}

	public final long min (long now)
	{
		if ((flags & MIN) == 0)
			Assert.checkWithMessage (false, "{%]tjD" + flags);
		advanceTo (now);
		long value = Long.MAX_VALUE;
		for (int i = 0; i < slotCount; i++)
		{
			long current = minSlots[i];
			if (current < value)
				value = current;
		}
		// A result still at Long.MAX_VALUE means no slot holds a value, so the default is
		// returned.
		return value == Long.MAX_VALUE ? defaultValue : value;
	}

	public final long max (long now)
	{
		if ((flags & MAX) == 0)
			Assert.checkWithMessage (false, "{%]lu1" + flags);
		advanceTo (now);
		long value = Long.MIN_VALUE;
		for (int i = 0; i < slotCount; i++)
		{
			long current = maxSlots[i];
			if (current > value)
				value = current;
		}
		return value == Long.MIN_VALUE ? defaultValue : value;
	}

	/**
	    Returns the current rate per second, measured from the
	    first recorded value.
	    @see #windowRate
	*/
	public final long rate (long now)
	{
		return windowRate (firstTime, now);
	}

	/**
	    Returns the rate per second measured from the given start
	    time, or over the whole window if start lies before it.
	*/
	public final long windowRate (long start, long now)
	{
		if ((flags & RATE) == 0)
			Assert.checkWithMessage (false, "{%]SRb" + flags);
		advanceTo (now);
		// If start precedes the oldest slot still held, the elapsed time is the span of the older
		// slots plus the time into the current one. Example: 3 slots of 334, windowStart 1002, now
		// 1100 gives 766 ms, and sum 50 gives 65 per second. Otherwise it is now minus start, but
		// at least one slot width.
		if (start < windowStart-(slotCount-1)*slotWidth)
			return sum * 1000 / Math.max (1, (slotCount-1)*slotWidth+(now-windowStart));
		return sum * 1000 / Math.max (slotWidth, now-start);
	}

	/**
	    Zeroes this instance, i.e. clears the sampler.
	*/
	public final void reset ()
	{
		// Returning windowStart to Long.MIN_VALUE makes the following advanceTo(0) clear every
		// slot, as the constructor does.
		windowStart = Long.MIN_VALUE;
		firstTime = Long.MAX_VALUE;

		advanceTo (0);
	}

	/**
	    Clears previous data and advances the time.
	*/
	public final void advanceTo (long now)
	{
		int n = 0;
		// Each pass moves to the next slot, removes its old contribution from the running totals
		// and resets its sentinels. At most slotCount passes run, because more would only clear
		// the same slots again.
		while (n < slotCount && now >= windowStart + slotWidth)
		{
			index = wrap (index+1);
			if ((flags & TOTAL) != 0)
			{
				sum -= sumSlots[index];
				sumSlots[index] = 0;
			}
			if ((flags & ELEMENTS) != 0)
			{
				secondSum -= secondSlots[index];
				secondSlots[index] = 0;
			}
			if ((flags&MIN) != 0)
				minSlots[index] = Long.MAX_VALUE;
			if ((flags&MAX) != 0)
				maxSlots[index] = Long.MIN_VALUE;
			windowStart += slotWidth;
			n++;
		}

		// If the whole window was cleared, restart it at now:
		if (n == slotCount)
		{
			// After a full clear, stepping slot by slot would lag behind a large jump in time, so
			// the window restarts at now; both totals must be zero by then.
			windowStart = now;
			if (sum != 0 || secondSum != 0)
				Assert.checkWithMessage (false, "{%]u9X" + sum + "{%]JWp" + secondSum + "{%]o85" + flags);
		}
	}

	@Override
	public final String toString ()
	{
		TextBuilder b = new TextBuilder (64);
		long now = clock.currentTime();
		b.append ("RateSampler(");
		if ((flags & RATE) != 0)
			b.append ("rate").appendChar ('=').appendLong (rate (now)).appendChar (',');
		if ((flags & AVERAGE) != 0)
			b.append ("average").appendChar ('=').appendLong (average (now)) .appendChar (',');
		if ((flags & TOTAL) != 0)
			b.append ("sum").appendChar ('=').appendLong (sum (now)).appendChar (',');
		if ((flags & MIN) != 0)
			b.append ("min").appendChar ('=').appendLong (min (now)).appendChar (',');
		if ((flags & MAX) != 0)
			b.append ("max").appendChar ('=').appendLong (max (now)).appendChar (',');
		b.truncate (1).append (")");
		return b.toString();
	}

	public final long currentRate ()
	{
		return instantRate (clock.currentTime());
	}

	public final long instantRate (long now)
	{
		if ((flags & RATE) == 0)
			Assert.checkWithMessage (false, "{%]SRb" + flags);
		advanceTo (now);
		// Divides by the same full-window span as windowRate uses when start lies before the
		// window.
		return 1000 * sum / Math.max (1, slotWidth*(slotCount-1)+(now-windowStart));
	}

	public final void update (long now)
	{
		// The argument is recorded as the value, stamped with the clock's current time and counted
		// as one element.
		record (clock.currentTime(), now);
	}

	private void record (long timestamp, long amount, long count)
	{
		// An earlier timestamp does not move the ring, so its value lands in the current slot.
		advanceTo (timestamp);
		lastTime = timestamp;
		if ((flags & TOTAL) != 0)
		{
			sum += amount;
			sumSlots[index] += amount;
		}
		if ((flags & ELEMENTS) != 0)
		{
			secondSum += count;
			secondSlots[index] += count;
		}
		if ((flags&MIN) != 0)
		{
			if (amount < minSlots[index])
				minSlots[index] = amount;
		}
		if ((flags&MAX) != 0)
		{
			if (amount > maxSlots[index])
				maxSlots[index] = amount;
		}
		// firstTime keeps the earliest timestamp for rate; reset sets it back to Long.MAX_VALUE.
		firstTime = Math.min (firstTime, timestamp);
	}

	// ----------- PRIVATE -----------------
	private long firstTime = Long.MAX_VALUE, windowStart = Long.MIN_VALUE;
	private int index = 0;            // Zero-based index into current slot.
	private final long window;        // Window in milliseconds
	private final int slotCount;      // Number of slots for this window
	private final long slotWidth;     // Width of one slot in milliseconds
	private final long[] sumSlots;    // each slotCount in length: sums
	private final long[] secondSlots; // each slotCount in length: elements
	private final long[] minSlots;
	private final long[] maxSlots;
	private long sum = 0, secondSum = 0;
	private long lastTime;
	private long defaultValue = -1;
	private final Clock clock;
	private final int flags;

	public final static int TOTAL = 1;
	public final static int ELEMENTS = 2;
	public final static int MIN = 4;
	public final static int MAX = 8;

	public final static int AVERAGE = 0x10;
	public final static int RATE = 0x20;
}
