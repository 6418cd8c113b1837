package prirono.util;

import prirono.collection.util.SeekableCursor;

/**
 * Walks the nodes of a NodeHeap in slot order (not in heap order). removeCurrent() takes the current node
 * out of the heap; the node that fills its slot is the next one returned.
 */
public class HeapIterator implements SeekableCursor {
    private final NodeHeap heap;
    /** Slot of the current node; 0 before the first next(). */
    private int slot;
    /** The node removeCurrent() took out, while it is still the current one. */
    private HeapNode removed;

    HeapIterator(NodeHeap heap) {
        this.heap = heap;
    }

    @Override
    public boolean hasNext() {
        return slot < NodeHeap.sizeOf(heap);
    }

    @Override
    public Object next() {
        removed = null;
        return NodeHeap.nodesOf(heap)[++slot];
    }

    @Override
    public Object current() {
        return removed != null ? removed : NodeHeap.nodesOf(heap)[slot];
    }

    @Override
    public int size() {
        return NodeHeap.sizeOf(heap);
    }

    /** Removes the current node from the heap and returns it. */
    @Override
    public Object removeCurrent() {
        if (removed == null) {
            removed = NodeHeap.nodesOf(heap)[slot];
            heap.remove(removed);
            slot--;
        }
        return removed;
    }
}
