/*
 * Runnable that applies the handler's own pending report back to it, cast to StatusReport.
 */
package prirono;

public class FrameTask implements Runnable
{
	final ResponseHandler frame;

	FrameTask(final ResponseHandler frame)
	{
		super();
		this.frame = frame;
	}

	@Override
	public void run()
	{
		ResponseHandler.applyReport(frame, (StatusReport)ResponseHandler.pendingReportOf(frame));
	}
}
