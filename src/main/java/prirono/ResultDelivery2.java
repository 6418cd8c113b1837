package prirono;

public class ResultDelivery2 implements Runnable {
    final SocketSystem source;
    private final TimeListener listener;

    @Override
    public void run() {
        // Reports the time of the source's root connection through onSendTime.
        listener.onSendTime(source.rootConnection.currentTime());
    }

    ResultDelivery2(SocketSystem system, TimeListener timeListener) {
        source = system;
        listener = timeListener;
    }
}
