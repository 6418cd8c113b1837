/*
 * Contract for an element a heap can hold: it knows its slot index, its owning heap and its value.
 */
package prirono.util;

public interface HeapNode {

    int heapIndex();

    void setHeapIndex(int index);

    boolean isInHeap(Object master);

    Object getValue();

    void setOwner(Object owner);

    Object getOwner();

    Object replaceValue(Object newVal);

    void setValue(Object value);

}
