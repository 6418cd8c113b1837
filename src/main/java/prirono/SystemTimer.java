/*
 * Timer log target whose time is the wall clock in milliseconds; start does nothing.
 */
package prirono;

public final class SystemTimer extends LogTarget
{
	@Override
	public void start()
	{
	}

	@Override
	public long currentTime2()
	{
		return Time.wallClockMillis();
	}
}
