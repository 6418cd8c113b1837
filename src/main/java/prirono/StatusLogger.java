/*
 * Runnable that logs the owning StreamMonitor with its send and receive states at level 15.
 */
package prirono;

public class StatusLogger implements Runnable {
	@Override
	public void run() {
		Log2.log(new StringBuilder().append(this.owner).append("{%]Oth").append(StreamMonitor.getSendState(this.owner)).append("{%]S0s").append(StreamMonitor.getReceiveState(this.owner)).toString(), 15, "{%]Rt/");
	}
	final StreamMonitor owner;
	StatusLogger(StreamMonitor owner) {
		this.owner = owner;
	}
}
