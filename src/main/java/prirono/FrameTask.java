package prirono;

public class FrameTask implements Runnable
{
	final ProxyAwareSession frame;

	FrameTask(final ProxyAwareSession frame)
	{
		super();
		this.frame = frame;
	}

	@Override
	public void run()
	{
		// The pending report is read when run executes, not when the task is made, and it must be
		// a StatusReport.
		ProxyAwareSession.applyReport(frame, (StatusReport)ProxyAwareSession.pendingReportOf(frame));
	}
}
