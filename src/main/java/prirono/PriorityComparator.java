package prirono;

import prirono.collection.util.KeyComparator;

/**
 * Orders queued items by the sequence number their scheduler gave them on binding, so the item
 * bound first comes first.
 */
final class PriorityComparator implements KeyComparator {

    @Override
    public int compare(Object left, Object right) {
        int first = ((QueuedItem) left).priority;
        int second = ((QueuedItem) right).priority;
        return first < second ? -1 : (first == second ? 0 : 1);
    }
}
