/*
 * Accumulates a count over time. advanceTo adds rate times elapsed milliseconds, divided by 8000
 * with the remainder carried to the next call, caps the count at max, and limits the addition by a
 * remaining allowance. consume and setCount adjust the count directly.
 */
package prirono.util;

import prirono.Clock;

public final class TimeAccumulator
{
	public TimeAccumulator (Clock clock, long rate, boolean enabled, long maxvalue)
	{
		this.clock = clock;
		this.rate = rate;
		max = maxvalue;
		// When disabled, maxAllowed stays zero, so any non-negative allowance takes the use-up
		// branch and adds nothing.
		if (enabled)
			maxAllowed = Long.MAX_VALUE;
		// Starting an hour before zero means a first advance to time zero credits an hour's worth.
		lastTime = -3600*1000; // One hour before time zero
	}

	public long getCount ()
	{
		return count;
	}

	public void consume (long bytes)
	{
		count -= bytes;
	}

	public void setCount (long bytes)
	{
		count = bytes;
	}

	public void update ()
	{
		advanceTo (clock.currentTime());
	}

	public void advanceTo (long now)
	{
		if (lastTime != now)
		{
			long msecs = now-lastTime;
			long step = rate * msecs;
			long allowed;
			// A product that wraps negative or does not divide back to the elapsed time has
			// overflowed and is treated as unlimited.
			if (rate != 0 && (step < 0 || step/rate != now-lastTime))
				allowed = Long.MAX_VALUE; // Overflow
			else
			{
				allowed = step+remainder;
				if (allowed < step) allowed = Long.MAX_VALUE;
			}
			lastTime = now;
			// e.g. rate 8 and 1500 ms give 12000: one unit is added and 4000 is carried.
			remainder = (int) (allowed % 8000);
			allowed /= 8000;

			if (count+allowed >= max || count+allowed < count) // Limit the count to max
			{
				allowed = Math.max (0, max-count);
				remainder = 0;
			}

			if (allowed >= maxAllowed) // Use up the remaining allowance
			{
				count += maxAllowed;
				maxAllowed = 0;
				remainder = 0;
			}
			else
			{
				count += allowed;
				if (maxAllowed != Long.MAX_VALUE)
					maxAllowed -= allowed;
			}
		}
	}

	private final Clock clock;
	private long maxAllowed = 0;
	private int remainder;
	private long lastTime;
	private long count = 0;
	private long max = 0;
	private long rate;
}
