package prirono;

/**
 * Runs when the proxy fetch of a ConnectTask13 ended well: the task completes with 40001 and so
 * hands its session, with the fetch's header line, to its callback.
 */
public class ConnectTask10 implements Runnable
{
	final ConnectTask13 owner;

	ConnectTask10(final ConnectTask13 owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		this.owner.applyStatus(40001);
	}

	@Override
	public String toString()
	{
		return "proxy fetch done " + this.owner;
	}
}
