/*
 * Fixed set of more than one Node, backed by the array the caller passes in, and equal to any
 * ServerAddressSet with element-wise equal items. The hash is summed once and cached. Text output
 * lists the items inside braces, and iteration groups nodes by name before wrapping the groups in
 * a ResultConverter.
 */
package prirono;

import prirono.collection.util.BidirectionalCursor;
import prirono.collection.util.CircularBuffer;
import prirono.collection.util.HashArrayMap;
import prirono.util.ArrayUtils;
import prirono.util.TextAppender;

public final class UqSet extends ServerAddressSet {
    int cachedHash = 0;
    private final Node[] items;

    /**
     * Element hashes are added to 130873 on the first call, wrapping on int overflow; e.g. hashes
     * 5 and 7 give 130885.
     */
    @Override
    public int hashCode() {
        if (cachedHash == 0) {
            int i;
            i = 130873;
            for (int j = 0; j < items.length; j++) {
                i += items[j].hashCode();
            }

            // zero marks "not computed yet", so it is never stored
            if (i == 0) {
                i = 42845582;
            }
            cachedHash = i;
            return i;
        } else {
            int k = cachedHash;
            return k;
        }
    }

    @Override
    public boolean equals(Object obj) {
        boolean flag;
        if (!(obj instanceof ServerAddressSet)) {
            flag = false;
        } else {
            ServerAddressSet other = (ServerAddressSet) obj;
            flag = ArrayUtils.objectArraysEqual(items, other.getItems());
        }
        return flag;
    }

    @Override
    public TextAppender transform(TextAppender appender) {
        int i;
        appender.appendChar('{');
        // Commas go only between items; e.g. items A and B give {A,B}.
        for (i = 0; i < items.length; i++) {
            if (i >= 1) {
                appender.appendChar(',');
            }
            appender.appendObject(items[i]);
        }

        appender.appendChar('}');
        return appender;
    }

    /**
     * Copies the items into target, which must hold at least items.length elements; the backing
     * array itself is left unchanged.
     */
    @Override
    public void setItems(Node[] target) {
        System.arraycopy(items, 0, target, 0, items.length);
    }

    @Override
    public BidirectionalCursor iterator() {
        // Nodes with the same name share one buffer, in array order.
        HashArrayMap groups = new HashArrayMap();
        for (Node node : this.items) {
            String name = node.name();
            CircularBuffer group =  (CircularBuffer) groups.lookup(name);
            if (group == null) {
                group = new CircularBuffer();
                groups.put(name, group);
            }
            group.add(node);
        }
        return new ResultConverter(this, groups.copyIterator());
    }

    UqSet(Node[] items) {
        this.items = items;
        // The assert runs after the array is stored; an array of 0 or 1 nodes fails it.
        Assert.check(items.length > 1);
    }

    /**
     * The marker argument is ignored.
     */
    UqSet(Node[] nodes, UqSet marker) {
        this(nodes);
    }

    @Override
    public int size() {
        return items.length;
    }

    /**
     * Returns the backing array itself, so writes to it change this set's equality while a hash
     * cached earlier stays the same.
     */
    @Override
    public Node[] getItems() {
        return items;
    }
}
