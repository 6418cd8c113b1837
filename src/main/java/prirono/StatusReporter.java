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
		// Acts only while the subscription is not paused: it logs the settings' status and switches
		// to that same value.
		if (!PathManager.factoryOf(reporter).isPaused())
		{
			Log2.info(PathManager.hostOf(reporter)+"{%]D9t"+PathManager.settingsOf(reporter).status3+"{%]ehB");
			PathManager.switchToOf(reporter, PathManager.settingsOf(reporter).status3);
		}
	}
}
