/*
 * Tracks a two-sided start-up and reports progress values to a PacketSink at fixed slots 0, 1 and
 * 2. startThrottle moves level from 10000 to 10002 and records which of sides A and B are active.
 * consumeDeferred and setMode clear a side, and once both are cleared the level becomes 40120
 * through setLevelValue. setLevelValue is the only path to a failure level, and the first failure
 * level reached is kept. Slot 2 carries the timeout, driven by setTimeout and updateMask through
 * the shared lastMaskA and lastMaskB state.
 */
package prirono;

public abstract class AbstractThrottle implements Clock {

	/**
	 * Starts at 10000; startThrottle only acts while it still holds that value, and size() returns
	 * it.
	 */
	protected int level = 10000;
	private boolean enabledA = true;
	private boolean enabledB = true;
	private long lastMaskA = -1L;
	private long lastMaskB = -1L;
	private Integer timeoutValue = new Integer(60000);
	protected LogOptions options;
	protected PacketSink channel;
	private int slot;

	/**
	 * Once the level already holds a failure code, later ones are ignored, so flush() after a
	 * 40120 keeps 40120. Progress slots 0 up to slot-1 are reset to 0.
	 */
	protected void setLevelValue(int newIndex) {
		Assert.check(StatusCodes.isFailureCode(newIndex));
		if (StatusCodes.isFailureCode(this.level))
			return;
		this.level = newIndex;
		this.enabledA = false;
		this.enabledB = false;
		for (int i = 0; i < this.slot; i++)
			this.channel.setProgress(i, 0);
	}

	/**
	 * Returns true only when this call cleared side A at level 10002 and found B already cleared,
	 * so it moved the level to 40120.
	 */
	protected final boolean consumeDeferred() {
		boolean flag = false;
		if (this.enabledA && this.level == 10002) {
			if (this.options.console)
				Log2.log(this.options.header + "{%]E4z", 15, "{%]9m5");
			this.enabledA = false;
			if (!this.enabledB) {
				setLevelValue(40120);
				flag = true;
			}
		}
		return flag;
	}

	protected final void startThrottle(boolean enabledA, boolean enabledB) {
		if (this.level != 10000)
			return;
		if (this.options.console)
			Log2.log("{%]nLk" + enabledA + "{%]SFx" + enabledB, 15, "{%]9m5");
		this.level = 10002;
		if (enabledA) {
			if (this.options.console)
				Log2.log(this.options.header + "{%]TIU", 15, "{%]9m5");
			this.channel.setProgress(0, 5000);
		} else {
			this.enabledA = false;
		}
		if (enabledB) {
			if (this.options.console)
				Log2.logTagged(this.options.header + "{%]xJY", (String)null, 15, "{%]9m5");
			this.channel.setProgress(1, 10000);
		} else {
			this.enabledB = false;
		}
		if (!this.enabledA && !this.enabledB) {
			if (this.options.console)
				Log2.logTagged(this.options.header + "{%]vL7", (String)null, 15, "{%]9m5");
			setLevelValue(40120);
		}
	}

	protected final void setTimeout(Integer value) {
		this.timeoutValue = value;
		if (value == null || (this.lastMaskA == -1L && this.lastMaskB == -1L)) {
			this.channel.setProgress(2, 0);
		} else {
			this.channel.setProgress(2, this.timeoutValue.intValue());
		}
	}

	protected AbstractThrottle(PacketSink channel, int index, LogOptions logOptions) {
		this.options = logOptions;
		this.channel = channel;
		this.slot = index;
	}

	/**
	 * -1 marks a side as absent. Example: after (5,-1) was stored, a call with (5,7) returns early
	 * because maskA repeats, so lastMaskB keeps its old value.
	 */
	protected final void updateMask(long maskA, long maskB) {
		if (this.timeoutValue != null) {
			if (maskA == -1L && maskB == -1L) {
				this.channel.setProgress(2, 0);
			} else {
				if ((maskA != -1L && maskA == this.lastMaskA) || (maskB != -1L && maskB == this.lastMaskB))
					return;
				this.channel.setProgress(2, this.timeoutValue.intValue());
			}
		}
		this.lastMaskB = maskB;
		this.lastMaskA = maskA;
	}

	public final void flush() {
		setLevelValue(40004);
	}

	public void setMode(int mode) {
		if (!StatusCodes.isRunningCode(this.level))
			return;
		switch (mode) {
		case 0:
			if (this.options.console)
				Log2.log(this.options.header + "{%]c8z", 15, "{%]9m5");
			this.enabledA = false;
			if (!this.enabledB)
				setLevelValue(40120);
			break;
		case 1:
			if (this.options.console)
				Log2.log(this.options.header + "{%]iIp", 15, "{%]9m5");
			this.enabledB = false;
			if (!this.enabledA)
				setLevelValue(40120);
			break;
		case 2:
			if (this.level == 10000) {
				if (this.options.console)
					Log2.log(this.options.header + "{%]QVI", 15, "{%]9m5");
				setLevelValue(40105);
			}
			break;
		}
	}

	@Override
	public final long currentTime() {
		return this.channel.currentTime();
	}

	public final void setSink(PacketSink sink) {
		this.channel = sink;
	}

	public final int size() {
		return this.level;
	}

	protected final boolean isOpen() {
		return this.enabledA;
	}
}
