package prirono;

/**
 * A counter holding one long value. It takes a slot in its channel set's registry, and every
 * MinMaxTracker the set hands it keeps the minimum and maximum of that slot's values.
 */
final class TimedEvent extends Counter implements TimeListener {
	/** The set's trackers; ChannelSet replaces the array whenever one is added or removed. */
	MinMaxTracker[] handlers;
	private final int slot;
	private long value;

	/**
	 * initial is the starting value; Long.MIN_VALUE leaves the trackers' slot empty until the
	 * first value arrives.
	 */
	TimedEvent(long flags, NetAddress target, SchedulingHost owner, long initial, Object[] args) {
		super(flags, target, owner, args);
		this.slot = registry.registry.allocate();
		this.value = initial;
		this.handlers = registry.handlers;
		for (int i = 0; i < handlers.length; i++) {
			handlers[i].setSingle(slot, initial);
		}
	}

	/** Starts a tracker that the set added after this event was made. */
	void addHandler(MinMaxTracker handler) {
		handler.setSingle(slot, value);
	}

	private void update(long v) {
		value = v;
		MinMaxTracker[] list = handlers;
		for (int i = 0; i < list.length; i++) {
			list[i].update(slot, v);
		}
	}

	/** Sets the value. */
	@Override
	public void onSendTime(long now) {
		update(now);
	}

	/** Adds to the value; an empty value counts as 0. */
	@Override
	public void onReceiveTime(long result) {
		update(value == Long.MIN_VALUE ? result : value + result);
	}

	@Override
	public void record(long v) {
		update(v);
	}

	long getValue() {
		return value;
	}

	@Override
	void apply(PacketListener2 listener) {
		if (value != Long.MIN_VALUE) {
			listener.onEvent(target, new NamedLong(value, target.toString()));
		}
	}

	/** The first call frees the slot and undoes the registration. */
	@Override
	public void shutdown() {
		if (deactivate()) {
			registry.registry.isAllocated(slot);
		}
	}
}
