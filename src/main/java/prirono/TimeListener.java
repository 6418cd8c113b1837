/*
 * Finishable time sink that is notified with a time value on send and on receive.
 */
package prirono;

public abstract interface TimeListener extends Finishable, TimeSink {
	public abstract void onSendTime(final long now);

	public abstract void onReceiveTime(final long result);
}
