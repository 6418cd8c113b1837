package prirono;

/**
 * Runs when the channel of a PeerConnector is done: a channel that ended with 40001 hands its
 * response over in handlers[0], any other ends with its status code in ids[0]. done runs last.
 */
class ResultCopyTask implements Runnable {
	final PeerConnector owner;
	private final int[] ids;
	private final ChannelTask channel;
	private final HttpResponse[] handlers;
	private final Runnable done;

	ResultCopyTask(PeerConnector owner, int[] ids, ChannelTask channel, HttpResponse[] handlers, Runnable done) {
		this.owner = owner;
		this.ids = ids;
		this.channel = channel;
		this.handlers = handlers;
		this.done = done;
	}

	@Override
	public void run() {
		if (channel.getStatus() == 40001)
			handlers[0] = channel.getResponse();
		else
			ids[0] = channel.getStatus();
		done.run();
	}
}
