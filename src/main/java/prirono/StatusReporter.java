package prirono;

public class StatusReporter implements Runnable
{

	final PathManager reporter;

	StatusReporter(final PathManager reporter)
	{
		super();
		this.reporter = reporter;
	}

	@Override
	public void run()
	{
		// Acts only while the flag is unset: it logs the state value and stores the same value via
		// setValue.
		if (!PathManager.flagOf(reporter).isSet())
		{
			Log2.info(PathManager.nameOf(reporter)+"{%]D9t"+PathManager.stateOf(reporter).value+"{%]ehB");
			PathManager.setValue(reporter, PathManager.stateOf(reporter).value);
		}
	}
}
