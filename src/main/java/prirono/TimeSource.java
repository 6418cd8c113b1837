/*
 * A Clock with a second time reading and an advancing flag; it offers two shared instances,
 * systemClock and fixedClock.
 */
package prirono;

public interface TimeSource extends Clock
{
	public long currentTime2();

	public boolean isAdvancing();

	public static final TimeSource systemClock = new SystemTimeSource();

	public static final TimeSource fixedClock = new SystemClock2();
}
