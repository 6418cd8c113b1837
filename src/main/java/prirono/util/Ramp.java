package prirono.util;

/**
 * Class Ramp generates a sequence of numbers moving from a start value towards a target value; each step multiplies by a factor and
 * adds an increment.
 */
public final class Ramp implements DelayPolicy
{
	double current;
	final double start, factor, increment;
	final boolean increasing;
	final double target;

	@Override
	public long nextLong()
	{
		return (long) next();
	}

	public double next()
	{
		// Returns the value from before the step.
		final double old = current;

		current = current * factor + increment;
		if (increasing)
		{
			current = Math.min(current, target);
		}
		else
		{
			current = Math.max(current, target);
		}
		return old;
	}

	@Override
	public boolean isFinished()
	{
		// Exact equality holds once clamping assigns target; a ramp that never reaches it never
		// finishes.
		return current == target;
	}

	@Override
	public void reset()
	{
		current = start;
	}

	public double current()
	{
		return current;
	}

	@Override
	public long currentLong()
	{
		return (long) current();
	}

	/**
	 * @param from Start value.
	 * @param multiplier Each calculated value is multiplied by this.
	 * @param increment Increment to add after each multiplication.
	 * @param target Target value.
	 */
	public Ramp(final int from, final double multiplier, final double increment, final double target)
	{
		super();
		this.start = from;
		this.factor = multiplier;
		this.increment = increment;
		// The first step fixes the direction: from 100, multiplier 2, increment 0, target 1000
		// yields 100, 200, 400, 800, 1000.
		this.increasing = from * multiplier + increment >= from;
		this.target = target;
		reset();
	}
}
