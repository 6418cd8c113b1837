package prirono;

public class ErrorTask
        implements Runnable {
    final StreamHandle owner;

    @Override
    public void run() {
        Log2.log((Object) ("{%]I+L" + StreamHandle.getLoop(this.owner) + "{%]3aw"), 15);
        StreamHandle.getLoop(this.owner).fail(40132);
    }

    ErrorTask(StreamHandle ww) {
        this.owner = ww;
    }
}
