/*
 * Single-method callback that receives the Session3 once a response is available.
 */
package prirono;

public abstract interface ResponseCallback {
	public abstract void onResponse(final Session3 session);
}
