package prirono;

public class DrainTask3
        implements Runnable {
    final MultiSourceStream owner;

    @Override
    public void run() {
        MultiSourceStream.setWakePending(this.owner, false);

        while (this.owner.readCallback != null || this.owner.writeCallback != null) {

            if (this.owner.hasReadyBytes()) {
                this.owner.fireCallbacks(true, true);

                continue;
            }
            if (this.owner.fireCallbacks(MultiSourceStream.isReady(this.owner), this.owner.hasEnough(0))) {
                continue;
            }
            break;
        }
    }

    DrainTask3(MultiSourceStream o) {
        this.owner = o;
    }
}
