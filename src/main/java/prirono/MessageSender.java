/*
 * ReadyCheck decorator that takes its readiness from the wrapped channel.
 */
package prirono;

import prirono.util.OctoBuffer;

public class MessageSender implements ReadyCheck {
	final ShapedExpression owner;

	private final ReadyCheck channel;

	MessageSender(final ShapedExpression owner, final ReadyCheck channel) {
		this.owner = owner;

		this.channel = channel;
	}

	@Override
	public boolean isReady() {
		return this.channel.isReady();
	}

	@Override
	public void onData(final OctoBuffer chunks, final Session3 source) {
		// Each incoming session is wrapped in a ThrottledStream using the owner's shape before the
		// data is passed on.
		final ThrottledStream throttledSource = new ThrottledStream(source, this.owner.shape);

		this.channel.onData(chunks, throttledSource);
	}
}
