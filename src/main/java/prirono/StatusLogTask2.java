/*
 * When run, logs the ProbeConnectTask's address together with a description of its current state
 * code.
 */
package prirono;

public class StatusLogTask2 implements Runnable {
	StatusLogTask2(ProbeConnectTask task) {
		this.owner = task;
	}

	public void run() {
		Log2.log((Object) new StringBuilder("{%]tRa").append(this.owner.address)
				.append("{%]GuF").append(
						StatusCodes.describeCode(ProbeConnectTask.getState(this.owner))).toString(),
				15, "{%]GwB");
	}

	final ProbeConnectTask owner;

}
