/*
 * Cursor over a HashArrayMap that walks entries in the order given by HashArrayMap.nextEntryOf and
 * can remove the current entry in place. The started flag separates two states: "no current entry
 * yet" (before the first next or right after a removal) and "positioned on current". Removal edits
 * the map's bucket chain, size, hash and modification count directly, and bumps this cursor's own
 * expected count too, so only changes made through this cursor go unreported.
 */
package prirono.collection.util;

import java.util.NoSuchElementException;

import prirono.Assert;
import prirono.util.BufferException;

/**
 * Cursor over the entries of a HashArrayMap that can also remove the current entry.
 */
public final class HashIterator implements EmptyMapView {
    /**
     * The map is changed directly by removeCurrent, so this cursor and the map must not be used
     * from different threads at once.
     */
    final HashArrayMap table;
    HashEntry current;
    /**
     * The entry before current in iteration order; removeCurrent uses it as the chain predecessor
     * when it is set.
     */
    HashEntry previous;
    /**
     * True when next() must return current itself without advancing, and when current() and
     * currentValue() must report the saved key and value.
     */
    boolean started;
    Object currentKey;
    Object currentValue;
    /**
     * Zero-based index of current among the entries; hasNext compares it with the map size.
     */
    int position;
    int expectedModCount;

    public HashIterator(HashArrayMap backing) {
        this.table = backing;
        current = null;
        started = true;
        currentKey = null;
        currentValue = null;
        // Recorded so that later changes to the map made by other code can be detected.
        expectedModCount = HashArrayMap.modCountOf(backing);
        position = 0;
        current = HashArrayMap.firstEntryOf(backing);
    }

    @Override
    public boolean hasNext() {
        boolean hasNext;
        if (HashArrayMap.modCountOf(table) != expectedModCount)
            Assert.checkQuietWithMessage(false, "{%]7ld");
        // Example with size 3: started at position 0 gives 0<3; after next() with started false,
        // 1<3; at position 2, 3<3 is false.
        if (started) hasNext = position < table.size;
        else hasNext = (position + 1) < table.size;
        return hasNext;
    }

    @Override
    public Object next() {
        Object result;
        if (HashArrayMap.modCountOf(table) != expectedModCount)
            Assert.checkQuietWithMessage(false, "{%]7ld");

        // The first next() after construction or after a removal returns the entry already in
        // current and leaves position unchanged.
        if (started) {
            if (position >= table.size) throw new NoSuchElementException();
            started = false;
            currentKey = null;
            currentValue = null;
            // The stored key goes through unmaskKeyOf before it is returned to the caller.
            result = HashArrayMap.unmaskKeyOf(table, current.key);
        } else {
            HashEntry next = HashArrayMap.nextEntryOf(table, current);
            if (next == null) throw new NoSuchElementException();
            previous = current;
            current = next;
            position++;
            result = HashArrayMap.unmaskKeyOf(table, current.key);
        }
        return result;
    }

    @Override
    public Object nextValue() {
        // Advances first, so the value returned belongs to the new current entry.
        next();
        return current.value;
    }

    // Removes the current entry from the map and returns its value.
    @Override
    public Object removeCurrent() {
        Object result;
        // Before any next(), or a second time after a removal, nothing is removed and the saved
        // value is returned (null before the first next).
        if (started) {
            result = currentValue;
        } else {
            if (current == null) throw new NoSuchElementException();
            started = true;
            currentKey = current.key;
            currentValue = current.value;

            // Removes this entry's hash from the map's XOR-combined hash.
            table.hash ^= current.hash;
            // Raising the expected count together with the map's keeps this cursor's own checks
            // passing after its own change.
            expectedModCount++;

            HashArrayMap.setModCount(table, HashArrayMap.modCountOf(table) + 1);
            table.size--;

            int idx = HashArrayMap.indexOf(table, current.hash);
            // If the entry is first in its bucket, the bucket slot is pointed past it; otherwise
            // its predecessor's next link is.
            if (table.table[idx] == current) {
                table.table[idx] = current.next;
                // current moves to the successor and started is true, so the next next() returns
                // that successor. Example: size 3 at position 1, remove gives size 2, hasNext 1<2,
                // and next() returns the former third entry.
                current = HashArrayMap.nextEntryOf(table, current);
                result = currentValue;
            } else {
                if (previous == null) {
                    previous = table.table[idx];
                    // Walks the bucket chain to find the predecessor; reaching the end without
                    // finding current throws BufferException.
                    while (previous.next != current) {
                        previous = previous.next;
                        if (previous == null) throw new BufferException();
                    }
                }
                previous.next = current.next;
                current = HashArrayMap.nextEntryOf(table, current);
                result =  currentValue;
            }
        }
        return result;
    }

    @Override
    public Object currentValue() {
        // Value of current, or of the just-removed entry after removeCurrent().
        return started ? currentValue : current.value;
    }

    @Override
    public Object current() {
        // After a removal this reports the removed key, not the entry that next() will return.
        return HashArrayMap.unmaskKeyOf(table, started ? currentKey : current.key);
    }

    @Override
    public int size() {
        // Reads the live size, which drops by one after each removeCurrent.
        return table.size;
    }
}
