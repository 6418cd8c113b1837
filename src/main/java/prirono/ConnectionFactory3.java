package prirono;

/**
 * Makes the socket handler that serves a pending task.
 */
public interface ConnectionFactory3 {
	SocketHandler createConnection(PendingTask task);
}
