/*
 * On shutdown, wraps closeReason with Tasks.asRunnable and submits the result to the stored
 * connection.
 */
package prirono;

import prirono.util.Tasks;

public class CloseNotifier implements ManagedConnection3 {

    final Connection2 connection;
    private final DuplexStream closeReason;

    CloseNotifier(Connection2 type, DuplexStream closeReason) {
        this.connection = type;
        this.closeReason = closeReason;
    }

    @Override
    public void shutdown() {
        this.connection.submit(Tasks.asRunnable(this.closeReason));
    }
}
