package prirono.util;

/**
 * A heap node: value orders it in the heap, owner is what it carries (an expiring map's pair, a
 * linked map's key), and heap is the NodeHeap that holds it, or null.
 */
public class HeapEntry implements HeapNode {
    private Object value;
    private Object owner;
    private Object heap;
    private int index;

    public HeapEntry(Object value, Object owner) {
        this(value, owner, 0);
    }

    public HeapEntry(Object value, Object owner, int index) {
        this.value = value;
        this.owner = owner;
        this.index = index;
    }

    @Override
    public int heapIndex() {
        return index;
    }

    @Override
    public void setHeapIndex(int index) {
        this.index = index;
    }

    @Override
    public boolean isInHeap(Object master) {
        return heap == master;
    }

    @Override
    public Object getValue() {
        return value;
    }

    /** Sets the heap that holds this node; null once it is taken out. */
    @Override
    public void setOwner(Object heap) {
        this.heap = heap;
    }

    /** What the node carries. */
    @Override
    public Object getOwner() {
        return owner;
    }

    @Override
    public Object replaceValue(Object newVal) {
        Object old = value;
        value = newVal;
        return old;
    }

    /** Sets what the node carries, as a pooled node is filled again. */
    @Override
    public void setValue(Object carried) {
        this.owner = carried;
    }

    @Override
    public String toString() {
        return "HeapEntry(" + value + ", " + owner + ", #" + index + ")";
    }
}
