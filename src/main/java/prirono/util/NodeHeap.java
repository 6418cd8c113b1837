/*
 * Min-heap of HeapNode objects ordered by the comparator applied to each node's getValue(). Each
 * node stores its own slot index and owning heap, so remove and update can find it at once, and
 * indexOf checks that the stored index still matches. Nodes enter through insert, which builds a
 * new HeapEntry, or through add, which takes an existing node that reports it is in no heap. Every
 * move between slots goes through swap, which keeps the stored indices in step with the array.
 * HeapIterator reads the live array and size through nodesOf and sizeOf.
 */
package prirono.util;

import prirono.collection.util.Cursor;
import prirono.collection.util.KeyComparator;
import prirono.collection.util.ObjectCollection;
import prirono.collection.util.SeekableCursor;

/** Binary heap of HeapNodes; the root is stored at index 1, index 0 stays unused. */
public final class NodeHeap implements ObjectCollection {

    /**
     * Also the slot of the last node, since the root sits at slot 1.
     */
    private int size = 0;
    private final KeyComparator comparator;
    private HeapNode[] nodes;

    public void remove(final HeapNode n) {
        final int i = indexOf(n);
        // The last node fills the vacated slot. When n was itself last, it is overwritten with
        // itself and then cleared.
        nodes[i] = nodes[size];
        nodes[i].setHeapIndex(i);
        nodes[size] = null; // for GC
        n.setOwner(null);
        // Restores only if the slot is still inside the heap. Removing slot 5 of 5 leaves size 4,
        // so no restore runs.
        if (i <= --size) {
            restore(i);
        }
    }

    public HeapNode insert(final Object key, final Object value) {
        ++size;
        // Size is raised first, so the array must have a slot at index size. With 16 slots, the
        // 16th node makes size equal 16, which triggers grow.
        if (size == nodes.length) {
            grow();
        }
        final HeapEntry newNode = new HeapEntry(key, value, size);
        nodes[size] = newNode;
        nodes[size].setOwner(this);
        siftUp(size);
        return newNode;
    }

    public int copyTo(final Object[] t, final int pos) {
        // Copies HeapNode objects in array order, not sorted order.
        System.arraycopy(nodes, 1, t, pos, size);
        return size;
    }

    public NodeHeap(final KeyComparator comparator) {
        this.comparator = comparator;
        // Slot 0 stays unused, so 15 nodes fit before the first grow.
        nodes = new HeapNode[8 + 8];
    }

    private void siftUp(int k) {
        // Stops on equal values, so ties do not move past their parent.
        while (!isRoot(k) && comparator.compare(nodes[k].getValue(), nodes[parent(k)].getValue()) < 0) {
            swap(k, parent(k));
            k = parent(k);
        }
    }

    private void siftDown(int k) {
        while (true) {
            int child = leftChild(k);
            if (child > size) {
                break;
            }
            // `child < size` ensures the right child `child + 1` exists before the two children
            // are compared.
            if (child < size && comparator.compare(nodes[child].getValue(), nodes[child + 1].getValue()) > 0) {
                child += 1;
            }
            if (comparator.compare(nodes[k].getValue(), nodes[child].getValue()) > 0) {
                swap(k, child);
                k = child;
            } else {
                break;
            }
        }
    }

    private void swap(final int i, final int j) {
        final HeapNode tempNode = nodes[i];
        nodes[i] = nodes[j];
        nodes[j] = tempNode;
        nodes[i].setHeapIndex(i);
        nodes[j].setHeapIndex(j);
    }

    public void grow() {
        // The new length depends only on size: the first of 16, 32, 64, ... that exceeds it.
        int newCapacity = 8 + 8;
        while (newCapacity <= size) {
            newCapacity += newCapacity;
        }
        // While insert or add is growing, slot `size` is not filled yet, so only slots 1 to size-1
        // are copied. With a full 16-slot array, 15 nodes move into 32 slots.
        final int toCopy = size - (nodes.length == size ? 1 : 0);
        final HeapNode[] newNodes = new HeapNode[newCapacity];
        System.arraycopy(nodes, 1, newNodes, 1, toCopy);
        nodes = newNodes;
    }

    private void restore(final int position) {
        // A replaced or updated node may need to move either way, so it is compared with its
        // parent first.
        if (!isRoot(position) && comparator.compare(nodes[position].getValue(), nodes[parent(position)].getValue()) < 0) {
            swap(position, parent(position));
            // After the swap the node sits at parent(position), so sifting goes on from there.
            siftUp(parent(position));
        } else {
            siftDown(position);
        }
    }

    private final int parent(final int position) {
        // One-based layout: slots 2 and 3 map to 1, and slots 6 and 7 map to 3.
        return position >>> 1;
    }

    private final int leftChild(final int position) {
        return position << 1;
    }

    private final boolean isRoot(final int position) {
        return position == 1;
    }

    public HeapNode peek() {
        return size == 0 ? null : nodes[1];
    }

    public Object peekValue() {
        return (size > 0) ? nodes[1].getValue() : null;
    }

    public HeapNode add(final HeapNode node) {
        // The node must report that it belongs to no heap; otherwise a RuntimeException is thrown.
        if (!node.isInHeap(null)) {
            throw new RuntimeException("{%]F8A" + node);
        }
        node.setOwner(this);
        ++size;
        if (size == nodes.length) {
            grow();
        }
        node.setHeapIndex(size);
        nodes[size] = node;
        siftUp(size);
        return node;
    }

    public HeapNode poll() {
        if (size == 0) {
            return null;
        }
        final HeapNode top = nodes[1];
        // Removing the root moves the last node to slot 1 and sifts it down.
        remove(top);
        return top;
    }

    public SeekableCursor newIterator() {
        return isEmpty() ? SeekableCursor.EMPTY : new HeapIterator(this);
    }

    static HeapNode[] nodesOf(final NodeHeap heap) {
        // Hands out the live array itself, not a copy.
        return heap.nodes;
    }

    static int sizeOf(final NodeHeap heap) {
        return heap.size;
    }

    @Override
    public int copyTo(final Object[] set) {
        return copyTo(set, 0);
    }

    @Override
    public boolean contains(final Object target) {
        if (target instanceof HeapNode) {
            // Linear scan over HeapNodes only, so a non-node target is never found, even if it
            // equals a stored value.
            for (int i = 1; i <= size; i++) {
                final HeapNode candidate = nodes[i];
                if (target == candidate || target.equals(candidate)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void update(final HeapNode n) {
        // Call after a node's value changes so that it can move up or down.
        final int i = indexOf(n);
        restore(i);
    }

    @Override
    public boolean isEmpty() {
        return size == 0;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public Cursor iterator() {
        return newIterator();
    }

    @Override
    public Object first() {
        // On an empty heap peek() is null, so this throws NullPointerException.
        return peek().getValue();
    }

    @Override
    public Object[] toArray() {
        final Object[] result = new Object[size];
        copyTo(result, 0);
        return result;
    }

    private int indexOf(final HeapNode n) {
        // Three checks: this heap owns n, its index is within size, and that slot holds this very
        // node. Any failure throws RuntimeException.
        final int i = n.heapIndex();
        if (!n.isInHeap(this)) {
            throw new RuntimeException("{%]4kB" + n + "{%]dWD" + this);
        }
        if (i > size) {
            throw new RuntimeException("{%]n5a" + i + "{%]d8B" + size);
        }
        if (nodes[i] != n) {
            throw new RuntimeException("{%]n5a" + i + "{%]ZAW\n{%]tOu" + nodes[i] + "\n{%]iBw" + n);
        }
        return i;
    }

}
