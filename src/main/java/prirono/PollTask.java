package prirono;

public class PollTask implements Runnable {
    final ReconnectManager owner;

    @Override
    public void run() {
        // The owner's timeout task is handed to postAt with 1000; it is not run here.
        ReconnectManager.postAt(owner, 1000L, ReconnectManager.getTimeoutTask(owner));
    }

    PollTask(ReconnectManager manager) {
        owner = manager;
    }
}
