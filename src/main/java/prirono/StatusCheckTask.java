package prirono;

/**
 * The path manager's timer. Once the schedule's deadline has passed, the open channel is given up
 * so that the ping step opens a fresh one; the ping step then runs again and re-arms this timer.
 */
public class StatusCheckTask implements Runnable
{
	final PathManager owner;

	StatusCheckTask(final PathManager owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		if (PathManager.executorOf(owner).fire())
		{
			final SslChannel channel = PathManager.pendingSinkOf(owner);
			if (channel != null)
			{
				channel.shutdown();
				PathManager.setPendingSink(owner, (SslChannel) null);
			}
		}
		PathManager.runOnExecutorOf(owner, new PingTask(owner));
	}
}
