/*
 * Reports a finished HelloSender as "name (target) finished with status …", with the status
 * described by StatusCodes.
 */
package prirono;

public class StatusLogger2 implements Runnable
{

	@Override
	public void run() {
		HelloSender.report(owner, HelloSender.getName(owner) + " (" + HelloSender.getTarget(owner) + ") finished with status "
		              + StatusCodes.describeCode(HelloSender.getStatus(owner)));

	}
	
	StatusLogger2(HelloSender owner) {
		this.owner = owner;
	}
	
	final HelloSender owner;

}
