package prirono.util;

import prirono.collection.util.KeyComparator;

/** A classic binary heap implementation. */
public final class ObjectHeap {

    /**
     * Min-heap: items[0] is the smallest element by comparator, and the children of i are 2i+1 and
     * 2i+2.
     */
    protected int size = 0;
    protected Object[] items;
    protected final KeyComparator comparator;

    public ObjectHeap(final KeyComparator comparator, int initialCapacity) {
        // At least 1, so growth by 3/2+1 always adds room.
        if (initialCapacity <= 0) {
            initialCapacity = 1;
        }
        this.items = new Object[initialCapacity];
        this.comparator = comparator;
    }

    /**
     * The argument counts extra slots beyond size. Growth is at least 1.5x plus one, e.g. 4
     * becomes 7.
     */
    private void ensureCapacity(int minCapacity) {
        minCapacity += size;
        if (minCapacity > items.length) {
            final Object newData[] = new Object[Math.max(minCapacity, 3 * items.length / 2 + 1)];
            System.arraycopy(items, 0, newData, 0, items.length);
            items = newData;
        }
    }

    public void add(final Object element) {
        ensureCapacity(1);

        // A hole rises from the new last slot. Parents move down until the element fits, and equal
        // elements stay below earlier ones.
        int holeIndex = this.size++;
        while (holeIndex > 0) {
            final int parentIndex = parentIndex(holeIndex);
            final Object parent = items[parentIndex];
            if (comparator.compare(element, parent) < 0) { // compare that new element with hole's parent
                items[holeIndex] = parent; // parent goes down in 'hole'
                holeIndex = parentIndex; // and hole goes up one level
            } else {
                break; // found element's position as parent <= element
            }
        }
        items[holeIndex] = element;
    }

    /**
     * The copy is in array (heap) order, not sorted.
     */
    public Object[] toArray() {
        final Object[] tmp = new Object[size];
        System.arraycopy(items, 0, tmp, 0, size);
        return tmp;
    }

    /**
     * Returns null when empty, so a stored null cannot be told apart from an empty heap.
     */
    public Object poll() {
        Object top = null; // the smallest element
        if (size >= 1) {
            top = items[0];
            size--;
            // With one element left this rewrites items[0] over itself before the slot is cleared.
            siftDown(0, items[size]); // sift the last element down from the root
            items[size] = null; // needed for GC
        }
        return top;
    }

    // the element is pushed down from the 'hole' at holeIndex
    private void siftDown(int holeIndex, final Object element) {
        while (true) {
            int child = leftChildIndex(holeIndex);
            if (child >= size) {
                break; // hole is already at bottom
            }
            final int rightChild = rightChildIndex(holeIndex);
            // pick the smaller child
            if ((rightChild < size) && (comparator.compare(items[child], items[rightChild]) >= 0)) {
                child = rightChild; // pointer to smallest child
            }
            // Stops on equality, so the element settles above equal children.
            if (comparator.compare(element, items[child]) > 0) {
                items[holeIndex] = items[child]; // smallest child goes up in 'hole'
                holeIndex = child; // and hole goes down one level
            } else {
                break; // found element's position as element <= child
            }
        }
        items[holeIndex] = element;
    }

    public int count() {
        return size;
    }

    protected final int parentIndex(final int index) {
        return (index - 1) / 2;
    }

    protected final int rightChildIndex(final int index) {
        return 2 * (index + 1);
    }

    protected final int leftChildIndex(final int index) {
        return 2 * index + 1;
    }

    public boolean isEmpty() {
        return this.size == 0;
    }

    public Object peek() {
        return size > 0 ? items[0] : null;
    }

}
