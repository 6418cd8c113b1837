/*
 * Cache whose entries expire a fixed time after their stamp. Each key maps in a HashArrayMap to a
 * Link, and the Links also form a circular doubly linked list: from head, following before, stamps
 * run from oldest to newest. Single-key operations read the clock and evict at most two expired
 * entries from the old end; size, isEmpty, the array copies and the cursors first evict every
 * expired entry. Each entry dropped because it expired is passed to onPut.
 */
package prirono.collection.util;

import prirono.Assert;
import prirono.Clock;
import prirono.Log2;

/**
 * A cache of references that expire after a certain amount of time. Expired entries are only removed as a side
 * effect of access and when explicitly asked, so stale entries may remain for a while.
 */
public class TimedCache implements MapCollection {

    private final Clock clock;
    private final HashArrayMap table;
    /**
     * Set only in the constructor; an entry counts as live while its stamp >= now - ttlMillis.
     */
    private long ttlMillis;
    /**
     * When false, reading a live entry leaves its stamp and list position unchanged, so it expires
     * a fixed time after it was written.
     */
    private final boolean accessRefresh;
    /**
     * The oldest link, or null exactly when the cache is empty.
     */
    private Link head;

    /**
     * Walks the ring from head along before and checks that each link is the value the table
     * stores for its key and that both neighbour links point back. It also checks that the walk
     * visits exactly table.size() links. Failures are logged and return false.
     */
    public final boolean checkInvariants() {
        if (!table.checkInvariants()) return false;
        if (head != null) {
            int sz = table.size();
            Link curr = head;
            int mll = 0;
            do {
                mll += 1;
                Object key = table.lookup(curr.key);
                if (key != curr) {
                    Log2.log((Object) ("{%]c9+" + curr + "{%]p98" + key + "{%]xw5"), 5, "{%]InI");
                    return false;
                }
                if ((curr.before == null) || (curr.before.after != curr)) {
                    Log2.log((Object) ("{%]c9+" + key + "{%]fSl" + curr.before), 5, "{%]InI");
                    return false;
                }
                if ((curr.after == null) || (curr.after.before != curr)) {
                    Log2.log((Object) ("{%]c9+" + key + "{%]Pvl" + curr.after), 5, "{%]InI");
                    return false;
                }
                // Stops a corrupted ring that never returns to head from looping forever.
                if (mll > sz) {
                    Log2.log((Object) ("{%]mzF" + curr), 5, "{%]InI");
                    return false;
                }
                curr = curr.before;
            } while (curr != head);
            if (mll != sz) {
                Log2.log((Object) ("{%]Eu/" + sz + "{%]p98" + mll), 5, "{%]InI");
                return false;
            }
        } else if (!table.isEmpty()) {
            Log2.log((Object) ("{%]KU6" + table.size()), 5, "{%]InI");
            return false;
        }
        return true;
    }

    static HashArrayMap getTable(TimedCache m) { return m.table; }

    private boolean removeNode(Link e) {
        Object in = table.remove(e.key);
        unlink(e);

        // The table must have held this exact link; anything else means list and table disagree.
        if (in != e) {
            checkInvariants();
            Assert.checkWithMessage(false, "{%]jHj" + e + "{%]uEM" + in);
        }

        // Only the expiry paths reach removeNode, so onPut is called only for entries dropped as
        // expired, never for explicit removes.
        onPut(e.key, e.value);
        return true;
    }

    private void evictExpired(long now, int maxEvict) {
        long eTreshold = now - ttlMillis;
        Link curr = head;
        if (head == null) return;

        // Stamps rise from head along before, so eviction can stop at the first live link. Example
        // with ttl 100 at now 1000: links stamped 850, 880, 950 give threshold 900, so the first
        // two are evicted and 950 stops the loop.
        while (curr.stamp < eTreshold) {
            removeNode(curr);
            // unlink leaves e's own before pointer intact, so it still leads to the next-older
            // link after removal.
            curr = curr.before;
            // Stops when the cache becomes empty or after maxEvict removals, which keeps the cost
            // of each call bounded.
            if (head == null || --maxEvict <= 0) return;
        }
    }

    /**
     * A timed cache with a fixed 17 element initial capacity.
     *
     * @param clock       The clock used
     * @param expireAfter The time to live for elements in the cache
     * @param mapAccess   If true, accessing an element does not refresh its time stamp
     */
    public TimedCache(Clock clock, long expireAfter, boolean mapAccess) {
        this(clock, 17, expireAfter, mapAccess);
    }

    /**
     * A timed cache with a given initial capacity.
     *
     * @param clock       The clock used
     * @param ini         The initial capacity
     * @param expireAfter The time to live for elements in the cache
     * @param mapAccess   If true, accessing an element does not refresh its time stamp
     */
    public TimedCache(Clock clock, int ini, long expireAfter, boolean mapAccess) {
        Assert.check(clock != null);
        // A ttl of 0 keeps an entry live only while the clock still reads the time it was stamped.
        Assert.check(expireAfter >= 0);
        this.clock = clock;
        table = new HashArrayMap(ini);
        ttlMillis = expireAfter;
        // The flag is inverted here: mapAccess true disables refresh on read.
        accessRefresh = !mapAccess;
    }

    private Link pollExpired() {
        long now = clock.currentTime();
        long eTreshold = now - ttlMillis;
        // Clears up to two expired links from the old end before looking at the table's first key.
        evictExpired(now, 2);

        while (true) {
            // The candidate is whichever key the backing table reports first, which need not be
            // the oldest link; expired candidates are dropped until a live one is found.
            Object key = table.first();
            Link l = (Link)table.lookup(key);
            if (l.stamp >= eTreshold) return l;
            else removeNode(l);
        }
    }


    /**
     * Removes without checking expiry and without calling onPut, so an expired entry's value can
     * still be returned.
     */
    private Object removeInternal(Object key) {
        Link l = (Link)table.remove(key);
        if (l == null) return null;
        unlink(l);
        return l.value;
    }

    /**
     * The new link is placed just after head, which is the newest end when walking along before
     * from head.
     */
    private void linkFirst(Link link) {
        if (head == null) {
            head = link;
            link.before = link;
            link.after = link;
        } else {
            link.before = head;
            link.after = head.after;
            head.after.before = link;
            head.after = link;
        }
    }

    static boolean unlinkNode(TimedCache target, Link e) { return target.unlink(e); }

    private boolean unlink(Link e) {
        if (head == e) {
            // A link that is its own neighbour is the only one; the cache becomes empty and false
            // is returned.
            if (head == head.before) {
                head = null;
                return false;
            } else head = head.before;
        }

        // The removed link keeps its own pointers; evictExpired relies on that to continue its
        // walk.
        e.after.before = e.before;
        e.before.after = e.after;
        return true;
    }

    /**
     * Restamps and moves the link to the newest end, which keeps stamps ordered along the ring.
     */
    private boolean touch(Link e, long now) {
        e.stamp = now;
        unlink(e);
        linkFirst(e);
        return true;
    }

    protected void onPut(Object key, Object value) {
        // Called for each entry dropped because it expired; does nothing by default.
    }

    /**
     * Returns the previous value only if it was still live; an expired or absent entry gives null.
     */
    public final Object put(Object key, Object value) {
        long now = clock.currentTime();
        Link l = (Link)table.lookup(key);

        final Object result;

        if (l == null) {
            l = new Link(key, value, now);
            linkFirst(l);
            table.put(key, l);
            result = null;

            // Eviction runs after linking, and the new link is stamped now, so it cannot be among
            // the entries evicted.
            evictExpired(now, 2);
        } else {

            if (l.stamp >= (now - ttlMillis)) {
                result = l.value;
                // A live entry is moved only when accessRefresh is on; otherwise it keeps its
                // original stamp.
                if (accessRefresh) touch(l, now);
            } else {
                // An expired entry is refreshed so it does not linger at the old end of the list.
                touch(l, now);
                result = null;
            }

            // Runs after any touch; an untouched live entry is also safe because eviction stops at
            // the first live link.
            evictExpired(now, 2);
            // The value changes in every case, but the stamp changes only when touch ran above.
            l.value = value;
        }

        return result;
    }

    @Override
    public final Object lookup(Object key) {
        long now = clock.currentTime();
        long eTreshold = now - ttlMillis;

        // Eviction runs before the lookup, so an expired entry among the two oldest is already
        // gone and gives null here.
        evictExpired(now, 2);
        Link l = (Link)table.lookup(key);

        Object result;
        if (l == null) result = null;
        else {
            if (l.stamp >= eTreshold) {
                if (accessRefresh) touch(l, now);
                result = l.value;
            } else {
                // An expired entry found this way is dropped right away, and onPut is called for
                // it.
                removeNode(l);
                result = null;
            }
        }
        return result;
    }

    @Override
    public final boolean contains(Object key) {
        long now = clock.currentTime();
        long eTreshold = now - ttlMillis;

        evictExpired(now, 2);
        Link l = (Link)table.lookup(key);

        boolean result;

        if (l == null) result = false;
        else {
            if (l.stamp >= eTreshold) {
                if (accessRefresh) touch(l, now);
                result = true;
            } else {
                removeNode(l);
                result = false;
            }
        }
        return result;
    }

    /**
     * The key is removed before eviction, so its value comes back even if it had expired.
     */
    public final Object remove(Object key) {
        Object result = removeInternal(key);
        evictExpired(clock.currentTime(), 2);
        return result;
    }

    /**
     * Evicts first, so if this key's entry has expired and is among the two oldest, it is dropped
     * through onPut and null is returned.
     */
    public final Object removeAndGet(Object key) {
        long now = clock.currentTime();
        evictExpired(now, 2);
        return removeInternal(key);
    }

    @Override
    public final int size() {
        expireEntries();
        return table.size();
    }

    @Override
    public final Object first() {
        return pollExpired().key;
    }

    @Override
    public final boolean isEmpty() {
        expireEntries();
        return table.isEmpty();
    }

    @Override
    public Cursor iterator() {
        return newCursor();
    }

	@Override
	public BidirectionalCursor keyIterator() {
		return newCursor();
	}
    
    @Override
    public BidirectionalCursor valueIterator() {
        return newIterator();
    }
    
    @Override
    public final int copyTo(Object[] target) { return copyKeys(target, 0); }

    /**
     * Passing the table size as the limit lets one call clear every expired entry.
     */
    public final void expireEntries() {
        evictExpired(clock.currentTime(), table.size());
    }

    /**
     * Writes keys from oldest to newest starting at off and returns how many were written; target
     * needs room for them all.
     */
    public final int copyKeys(Object[] target, int off) {
        expireEntries();
        if (head != null) {
            Link curr = head;
            int pos = off;
            do {
                target[pos++] = curr.key;
                curr = curr.before;
            } while (curr != head);
            return pos - off;
        }
        return 0;
    }

    /**
     * Same order as copyKeys; the array is sized after expiry, so it holds live keys only.
     */
    @Override
    public final Object[] toArray() {
        expireEntries();
        Object[] arr = new Object[table.size()];
        Link curr = head;
        for (int i = 0; i < arr.length; i++) {
            arr[i] = curr.key;
            curr = curr.before;
        }
        return arr;
    }

    public final Object[] toValueArray() {
        expireEntries();
        Object[] arr = new Object[table.size()];
        Link curr = head;
        for (int i = 0; i < arr.length; i++) {
            arr[i] = curr.value;
            curr = curr.before;
        }
        return arr;
    }

    @Override
    public final boolean equals(Object other) {
        // Equality and hash code come from the backing tables, whose values are Link objects, not
        // from the cached values directly.
        if (!(other instanceof TimedCache)) return false;
        return table.equals(((TimedCache)other).table);
    }

    @Override
    public final int hashCode() { return table.hashCode(); }

    /**
     * Expired entries are cleared before the cursor is created, so it does not start on entries
     * that had already expired.
     */
    public final EmptyMapView newCursor() {
        expireEntries();
        return new ValueCursor(this);
    }

    /**
     * Same construction as newCursor; valueIterator and keyIterator both get a ValueCursor over
     * this cache.
     */
    public final EmptyMapView newIterator() {
        expireEntries();
        return new ValueCursor(this);
    }

}
