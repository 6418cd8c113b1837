/*
 * Schedulable item owned by an AbstractScheduler, with priority, weight, attempt count and state
 * flags, ordered by the shared PriorityComparator. markDone cancels the item on its owner and
 * resets it. reset clears the owner and flags only when no attempts are recorded and the item is
 * not locked.
 */
package prirono;

import prirono.collection.util.KeyComparator;
import prirono.util.TextBuilder;

public abstract class QueuedItem extends LayoutNode {

    static final KeyComparator COMPARATOR = new PriorityComparator();
    AbstractScheduler owner;
    int priority;
    int weight;
    short attempts;
    short maxRetries;
    boolean locked;
    boolean started;
    boolean timedOut;
    boolean done;

    final void reset() {
        // Items with recorded attempts or a lock keep their owner and flags. When the reset goes
        // through, it also clears done, so an item reset by markDone reads as not done.
        if (this.attempts == (short) 0 && !this.locked) {
            clearState();
            this.owner = null;
            this.timedOut = false;
            this.started = false;
            this.done = false;
            onReset();
        }
    }

    public final void markDone() {
        if (!this.done) {
            this.done = true;
            if (this.owner != null) {
                this.owner.cancel(this);
                reset();
            }
        }
    }

    protected void onReset() {
    }

    @Override
    public final String toString() {
        TextBuilder buf = new TextBuilder(describe());
        // For example, 2 attempts with locked and done set prints Item (2,q,done).
        buf.append(" (").append(this.attempts);
        if (this.locked) {
            buf.append(",q");
        }
        if (this.timedOut) {
            buf.append(",timeout");
        }
        if (this.done) {
            buf.append(",done");
        }
        buf.append(")");
        return buf.toString();
    }

    public String describe() {
        return "Item";
    }

    @Override
    final QueuedItem createBox() {
        return this;
    }

    /**
     * The retry limit is (maxRetries >> 4) + 1. With maxRetries 32 that is 3, so attempts 0, 1 and
     * 2 may retry. Items without an owner, or that are done or locked, never retry.
     */
    final boolean canRetry() {
        return this.owner != null && !this.done && !this.locked && this.attempts < ((this.maxRetries >> 4) + 1);
    }

    final void clearState() {
    }

    /**
     * Checks this item's own context first, then walks the parent chain, returning the first link
     * whose context is object, or null if none matches.
     */
    final LayoutNode findLink(BufferNode object) {
        if (this.context == object) {
            return this;
        }
        LinkedSlot current = this.parent;
        while (current != null) {
            if (current.context == object) {
                return current;
            }
            current = current.parent;
        }
        return null;
    }

    public boolean isExpired() {
        return false;
    }

    protected abstract int getWeight();
}
