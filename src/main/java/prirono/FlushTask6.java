package prirono;

/**
 * Timeout of one attempt of a DelayedRetryTask: the attempt keeps going, and the next value of
 * the source is tried beside it.
 */
public class FlushTask6 implements Runnable {

    final DelayedRetryTask owner;

    FlushTask6(DelayedRetryTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.pollSource();
    }
}
