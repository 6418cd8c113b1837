/*
 * Runnable that hands itself to StreamSplitter.runLater and then re-enables the slot's peer only
 * if the slot's attempt count still equals the generation captured at creation.
 */
package prirono;

public class ScheduledCheck implements Runnable {
    final StreamSplitter owner;
    private final PeerSlot session;
    private final int generation;

    @Override
    public void run() {
        StreamSplitter.runLater(owner, this);
        if (session.attempts == generation) {
            Log2.log((Object) ("{%]T83" + owner.owner + "{%]h82" + session.attempts + "{%]3Pr"), 12, "{%]9hh");
            session.peer.enable();
        }
    }

    ScheduledCheck(StreamSplitter splitter, PeerSlot slot, int attempt) {
        owner = splitter;
        session = slot;
        generation = attempt;
    }
}
