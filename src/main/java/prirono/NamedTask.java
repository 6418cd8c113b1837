/*
 * Runnable that unregisters its stored name from the ChannelManager it was built with.
 */
package prirono;

public class NamedTask implements Runnable {

	public void run() {
		this.worker.unregister(this.name);

	}

	NamedTask(XmlChannel channel, ChannelManager manager, String name) {
		this.owner = channel;
		this.worker = manager;
		this.name = name;
	}

	final XmlChannel owner;

	private final ChannelManager worker;

	private final String name;

}
