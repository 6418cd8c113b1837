package prirono;

import prirono.util.OctoBuffer;

/**
 * Runs once the hello of a HelloSender is written: starts reading the reply, at least 1 and at
 * most 9999 bytes a time, with a ReadTask2 handling each read.
 */
public class ReceiveDataTask implements Runnable {
	final HelloSender owner;

	ReceiveDataTask(HelloSender owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		TaskHolder holder = new TaskHolder();
		holder.source = new FlowController(HelloSender.connectionOf(owner), new OctoBuffer(), 1, 9999);
		holder.callback = new ReadTask2(this, holder);
		if (HelloSender.isDebug())
			holder.source.enqueue(new DiagnosticLogTask(this, holder));
		HelloSender.read(owner, holder.source, holder.callback);
	}

	static HelloSender getOwner(ReceiveDataTask task) {
		return task.owner;
	}
}
