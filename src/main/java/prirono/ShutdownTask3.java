package prirono;

public class ShutdownTask3
        implements Runnable {
    final HttpWriter owner;

    ShutdownTask3(HttpWriter d) {
        this.owner = d;
    }

    @Override
    public void run() {
        ClientSession.flushReceiver(HttpWriter.ownerOf(this.owner));
    }
}
