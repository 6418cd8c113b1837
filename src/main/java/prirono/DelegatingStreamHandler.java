package prirono;

/**
 * Forwards listener and handler calls to the ConnectionBase returned by delegate().
 */
public abstract class DelegatingStreamHandler extends AbstractReader {

	public final void removeListener(Stoppable wi) {
		delegate().removeListener(wi);
	}

	/**
	 * Any state change resets the delegate.
	 */
	protected void onStateChange(int status) {
		delegate().reset();
	}

	public final void setWriteHandler(Callback2 w1) {
		delegate().setWriteHandler(w1);
	}

	public final boolean isReading() {
		return delegate().isReading();
	}

	public final void setReadyHandler(Callback2 readyHandler) {
		delegate().setReadyHandler(readyHandler);
	}

	public final void addListener(Stoppable wi) {
		delegate().addListener(wi);
	}

	protected abstract ConnectionBase delegate();

}
