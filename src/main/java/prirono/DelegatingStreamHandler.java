/*
 * Reader whose handler and listener methods all forward to whatever ConnectionBase delegate()
 * returns at each call. The pairs cross: setWriteHandler removes a read handler, and addListener
 * sets a write handler.
 */
package prirono;

public abstract class DelegatingStreamHandler extends AbstractReader {

	public final void removeListener(Stoppable wi) {
		delegate().removeWriteHandler(wi);
	}

	protected void onStateChange(int status) {
		delegate().reset();
	}

	public final void setWriteHandler(Callback2 w1) {
		delegate().removeReadHandler(w1);
	}

	public final boolean isReading() {
		return delegate().isReading();
	}

	public final void setReadyHandler(Callback2 readyHandler) {
		delegate().setReadHandler(readyHandler);
	}

	public final void addListener(Stoppable wi) {
		delegate().setWriteHandler(wi);
	}

	protected abstract ConnectionBase delegate();

}
