/*
 * Runnable that passes code 40120 to processCode only when the channel is ready and
 * finishWith(target, true) returns true.
 */
package prirono;

public class ConnectTask6 implements Runnable
{
	final SlotChannel target;

	ConnectTask6(final SlotChannel target)
	{
		super();
		this.target = target;
	}

	@Override
	public void run()
	{
		if (target.isReady() && SlotChannel.finishWith(target, true))
		{
			SlotChannel.processCode(target, 40120);
		}
	}
}
