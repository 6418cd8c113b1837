/*
 * Logs a description of the session's pending status, only while session debugging is on.
 */
package prirono;

public class DumpTask implements Runnable {
	final Session owner;

	DumpTask(Session owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (Session.debugEnabled())
			Log2.log("{%]X5o" + StatusCodes.describeStatus(this.owner.getPending()), 15, "{%]bsd"); 
	}
}
