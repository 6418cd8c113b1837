/*
 * Read-only status view: a numeric code, a message, and ready and closed flags.
 */
package prirono;

public interface StatusReport {
    int getCode();
    String getMessage();
	public boolean isReady();
	public boolean isClosed();
}
