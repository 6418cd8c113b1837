/*
 * Finishes a TaskGroup's connect phase only while the group is in state 10005 and no peer still
 * reports 10005. It then runs onDone and swaps the group to 10000.
 */
package prirono;

public class ConnectTask12 implements Runnable {

	final TaskGroup owner;
	private final SocketEndpoint[] peers;
	private final Runnable onDone;

	@Override
	public void run() {
		int state = TaskGroup.getState(owner);
		if (state != 10005) return;

		for(SocketEndpoint endpoint : peers) {
			if (endpoint.getStatus()==10005) return;
		}

		if (onDone!=null) onDone.run();
		
		owner.swapState(10000);
	}
	
	ConnectTask12(TaskGroup owner, SocketEndpoint[] peers, Runnable onDone) {
		this.owner = owner;
		this.peers = peers;
		this.onDone = onDone;
	}

}
