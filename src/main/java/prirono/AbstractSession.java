/*
 * Base for sessions that hold a connector, a relay handler and one freely settable value, which
 * starts as null; subclasses supply size, close and setLimit.
 */
package prirono;

public abstract class AbstractSession implements Closeable, ValueEntry {
	protected final Connector context;
	private Object value;
	protected final AbstractRelay handler;

	public AbstractSession(Connector context, AbstractRelay handler) {
		this.value = null;
		this.context = context;
		this.handler = handler;
	}

	public final Object getValue() {
		return this.value;
	}

	public final void setValue(Object value) {
		this.value = value;
	}

	public abstract int size();

	@Override
	public abstract void close();

	public abstract void setLimit(int limit);
}
