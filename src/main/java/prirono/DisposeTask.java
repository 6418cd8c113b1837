package prirono;

/**
 * Shuts down the connection a ConnectTask2 opened, if it is still there when this runs.
 */
public final class DisposeTask implements Runnable {
    final ConnectTask2 owner;

    DisposeTask(ConnectTask2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        StreamReader2 connection = owner.connection;
        if (connection != null) {
            connection.shutdown();
        }
    }
}
