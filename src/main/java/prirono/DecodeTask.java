package prirono;

import prirono.util.BufferUtil;

public class DecodeTask
        implements PendingTask {
    final Application owner;
    private final byte[] data;

    @Override
    public void run() {
        Application.setLastResult(this.owner, BufferUtil.buildFrame(this.data, Application.timeSourceOf(this.owner).currentTime2()));
    }

    DecodeTask(Application a, byte[] d) {
        this.owner = a;
        this.data = d;
    }
}
