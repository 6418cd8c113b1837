/*
 * Pairs a target connection and an index with a handler; setHandlerIfAbsent keeps the first
 * handler set and returns this for chaining.
 */
package prirono;

public abstract class Binding {

	protected StatusReport handler;
	public final Connection2 target;
	public final int index;

	public final Binding setHandlerIfAbsent(StatusReport handler) {
		if (this.handler == null)
			this.handler = handler;
		return this;
	}

	public Binding(Connection2 target, int index) {
		this.target = target;
		this.index = index;
	}
}
