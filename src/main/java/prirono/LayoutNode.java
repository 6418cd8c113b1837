package prirono;

/**
 * One send of a queued item on a BufferNode. Nodes are linked from the oldest toward the newest
 * (previous), and laid out in time one after another: x is when the send starts on the
 * connection, width when it was made and height its size.
 */
public abstract class LayoutNode {
    LayoutNode previous;
    /** Further sends of the same item, on other nodes. */
    LinkedSlot parent;
    BufferNode context;
    int x;
    int width;
    int height;
    /** Set once the item was handed back to the scheduler. */
    boolean wrapped;

    abstract QueuedItem createBox();

    /**
     * Starts this send when the one before it ends, or, with none before it, when the node's
     * timeline is free; never before it was made.
     */
    final void layoutAfter(LayoutNode before) {
        int start = before == null ? context.state.offsetValue() : before.right();
        x = Math.max(width, start);
    }

    /** When this send is expected to be through. */
    final int right() {
        return x + context.state.valueAt(height);
    }
}
