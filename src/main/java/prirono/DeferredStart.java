package prirono;

public class DeferredStart
        implements Runnable {
    final StreamSession3 factory;
    private final TunnelSetup holder;

    @Override
    public void run() {
        if (!this.holder.isDone()) {
            TunnelSetup task = this.factory.open(this.address, this.sendBuffer, this.recvBuffer);
            this.holder.dispatch((TaskQueue2) task);

            TunnelSetup.chain(this.holder, task);
        }
    }

    private final Connection2 address;
    private final LongPair sendBuffer;
    private final LongPair recvBuffer;

    DeferredStart(StreamSession3 c, TunnelSetup p, Connection2 addr, LongPair a, LongPair b) {
        this.factory = c;
        this.holder = p;
        this.address = addr;
        this.sendBuffer = a;
        this.recvBuffer = b;
    }
}
