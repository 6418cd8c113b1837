/*
 * Handed to the delegate's close. When run, it first runs the wrapper's onClose, then the per-call
 * callback, which is skipped when null.
 */
package prirono.platform.android.osa;

public class CloseCallback implements Runnable
{
    final ClosingPrironoSystem owner;
    private final Runnable callback;

    public void run() {
        ClosingPrironoSystem.getOnClose(owner).run();
        if(callback != null) callback.run();
    }

    CloseCallback(ClosingPrironoSystem owner, Runnable callback){this.owner = owner;this.callback = callback;}
}
