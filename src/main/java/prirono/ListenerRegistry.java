/*
 * Tracks, per channel, the ready handler and data listener that a timed task sets, through
 * SubscriptionTask entries looked up by channel in a lazily created map. Each call changes the
 * channel first and then records the change on the entry. On a state change the recorded tasks are
 * attached. The map is cleared before attaching, and the loop repeats while attaching leaves a new
 * map behind.
 */
package prirono;

import prirono.collection.util.HashArrayMap;

public abstract class ListenerRegistry
		extends AbstractTimedTask {
	private HashArrayMap pending;

	@Override
	protected final void onStateChange(int state) {
		// handle any bindings we accumulated earlier
		while (pending != null) {
            SubscriptionTask task;
			// A single entry skips the array copy.
			if (pending.size() == 1) {
				task = (SubscriptionTask) pending
						.firstValue();
				pending = null;
				task.attach();
			} else {
                SubscriptionTask[] tasks = new SubscriptionTask[pending.size()];
                pending.copyValuesTo(tasks);
				pending = null;
				for (SubscriptionTask task2 : tasks)
					task2.attach();
			}
		}
	}

	/**
	 * Returns the existing entry for the channel or a new SubscriptionTask. A null map is created
	 * here, so the first call never finds an existing entry.
	 */
	private SubscriptionTask getEntry(SslChannel channel) {
		SubscriptionTask task;

        if (pending == null) {
            pending = new HashArrayMap(4);
        } else {
            task = (SubscriptionTask) pending
                    .lookup(channel);
            if (task != null)
                return task;
        }

        return new SubscriptionTask(this, channel);
    }

	protected final void removeListener(Channel channel,
			Stoppable listener) {
		channel.removeListener(listener);
		getEntry(channel).dataListener = null;
	}

	protected final void bind(ByteChannel channel,
			Callback2 handler) {
		channel.setReadyHandler(handler);
		getEntry(channel).listener = handler;
	}

    public ListenerRegistry(Connection2 context) {
        super(context);
    }

	static HashArrayMap getPending(ListenerRegistry registry) {
		return registry.pending;
	}

	/**
	 * Sets the channel's write handler while clearing the recorded listener.
	 */
	protected final void unbind(ByteChannel channel,
			Callback2 handler) {
		channel.setWriteHandler(handler);
		getEntry(channel).listener = null;
	}

	protected final void addListener(Channel channel,
			Stoppable listener) {
		channel.addListener(listener);
		getEntry(channel).dataListener = listener;
	}
}
