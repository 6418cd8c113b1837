/*
 * Deferred removal: when run, it removes the stored indices from the target stream group in a
 * single call.
 */
package prirono;

public class IndexedTask implements Runnable {

    private final StreamGroup target;
    private final int[] indices;

    IndexedTask(StreamGroup target, int[] indices) {
        this.target = target;
        this.indices = indices;
    }

    @Override
    public void run() {
        target.removeAll(indices);
    }
}
