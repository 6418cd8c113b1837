/*
 * Completes a pending connect for ConnectTask2, either through stop or when run directly. It
 * removes its onDone callback from the transport, finishes the connect, attaches the connection to
 * its context and hands it to the transport. An IOException fails the transport with 40100 and
 * shuts the connection down.
 */
package prirono;

import java.io.IOException;

public class ReceiveTask implements Runnable, Stoppable {

    final ConnectTask2 owner;
    private final TransferSession transport;
    private final Runnable onDone;

    @Override
    public void run() {
        // Removed before anything else, so it is gone even when the connect fails.
        this.transport.removeCallback(this.onDone);
        try {
            // A closed connection is left alone: no listener change, no result and no failure.
            if (this.owner.connection.isOpen()) {
                this.owner.connection.removeListener(this);
                // Completes the pending connect; a failed connect throws.
                this.owner.connection.beginRead();
                ConnectionContext.attachTo(this.owner.connection);
                this.transport.handleResult(this.owner.connection);
            }
        } catch (IOException e) {
            this.transport.fail(40100);
            this.owner.connection.shutdown();
        }
    }

    /**
     * The connection's write callback: the pending connect has completed or failed.
     */
    @Override
    public void stop() {
        run();
    }

    ReceiveTask(ConnectTask2 openTask, TransferSession connectTask, Runnable onSuccess) {
        this.owner = openTask;
        this.transport = connectTask;
        this.onDone = onSuccess;
    }
}
