package prirono;

public class ResultDelivery2 implements Runnable {
    final SocketSystem source;
    private final TimeListener listener;

    @Override
    public void run() {
        // Reports the source's current rate through onSendTime.
        listener.onSendTime(source.rate.currentRate());
    }

    ResultDelivery2(SocketSystem system, TimeListener timeListener) {
        source = system;
        listener = timeListener;
    }
}
