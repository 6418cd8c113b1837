/*
 * Logs a debug line for a TestHttp job: its relay flag, target and connect flag, plus its status
 * code as described by StatusCodes.
 */
package prirono;

public class FinishedLogger implements Runnable
{
	final TestHttp job;

	FinishedLogger(final TestHttp job)
	{
		super();
		this.job = job;
	}

	@Override
	public void run()
	{
		TestHttp.logDebugOf(job, "("+TestHttp.isViaRelay(job)+", "+TestHttp.getTarget(job)+", "+TestHttp.isConnect(job)+") finished with status "+StatusCodes.describeCode(TestHttp.getStatusCode(job)));
	}
}
