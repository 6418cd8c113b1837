package prirono;

/**
 * Takes the connections waiting on a listening socket and hands each, as a reader on the socket's
 * session, to a listener. It runs once on the session's executor.
 */
final class ReadBodyTask implements Runnable {
    private final DataListener listener;
    private final ReadyStream socket;
    private final String label;

    ReadBodyTask(DataListener listener, ReadyStream socket, String label) {
        this.listener = listener;
        this.socket = socket;
        this.label = label;
    }

    public void start() {
        socket.getConfig().submit(this);
    }

    @Override
    public void run() {
        while (socket.isOpen()) {
            StreamReader2 reader = socket.acceptNext();
            if (reader == null) {
                return;
            }
            listener.onData(null, reader);
        }
    }

    @Override
    public String toString() {
        return label;
    }
}
