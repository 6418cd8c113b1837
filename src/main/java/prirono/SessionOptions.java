/*
 * Async state holder with an enabled2 flag fixed at false and a connection listener.
 */
package prirono;

public final class SessionOptions extends AsyncStateBase {
	public final boolean enabled2;
	ConnectionListener config;
	
	public SessionOptions() {
		enabled2 = false;
	}
}
