/*
 * Queued item with a flag and a start and end time, ordered by the shared ORDER comparator.
 */
package prirono;

import prirono.collection.util.KeyComparator;

public abstract class TimedPacket extends QueuedItem {
    static final KeyComparator ORDER = new WbComparator();
    boolean flagged;
    long startTime;
    long endTime;

    protected final void onTick(long time) {
    }
}
