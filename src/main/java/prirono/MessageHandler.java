/*
 * Single-method callback that is handed an AbstractHttpResponse to handle.
 */
package prirono;

public interface MessageHandler {
	void handle(AbstractHttpResponse response);
}
