package prirono.collection.util;

import java.util.NoSuchElementException;

import prirono.Assert;
import prirono.Log2;
import prirono.util.TextBuilder;

/**
 * implements a hashed array map
 */
public final class HashArrayMap implements MutableMap {

  /**
   * null replacement
   */
  private static final Object NULL_KEY = new NullSentinel();

  /**
   * track modifications to detect concurrent modification for iterators
   */
  private int modCount = 0;

  /**
   * number of entries in the map
   */
  volatile int size = 0;

  /**
   * xor of the hashes of all keys, starting from a fixed seed
   */
  volatile int hash = 0x101010;

  /**
   * Entry count beyond which put() grows the table. It is at least 1 from the constructor and at
   * least 4 after any resize.
   */
  private int threshold;

  private final float loadFactor;

  volatile HashEntry[] table;

  @Override
  public Object put(Object key, Object value) {
    int i = 0;
    // A null key is replaced by NULL_KEY so that hashCode() and equals() can be called on every
    // stored key.
    key = maskKey(key);
    int h = key.hashCode();
    int index = indexFor(h);
    HashEntry e = table[index];
    while (e != null) {
      // The cheap hash comparison runs before equals(). Replacing a value leaves size, hash and
      // modCount unchanged.
      if (h == e.hash && (key == e.key || key.equals(e.key))) {
        Object oldValue = e.value;
        e.value = value;
        return oldValue;
      }
      e = e.next;
      i++;
    }

    // New entries are prepended to their bucket chain.
    table[index] = new HashEntry(key, h, value, table[index]);
    // The xor is order-independent, so maps with the same key set get the same hash. remove() xors
    // the hash back out.
    hash ^= h;
    modCount++;

    size++;
    // Growth happens after the insert, once size exceeds threshold.
    if (size > threshold)
      grow();
    return null;
  }

  @Override
  public Object lookup(Object key) {
    key = maskKey(key);
    int keyHashCode = key.hashCode();
    int index = indexFor(keyHashCode);
    for (HashEntry e = table[index]; e != null; e = e.next)
      // quickly check that the hash matches
      if (keyHashCode == e.hash) {
        // quickly on reference equality
        if (key == e.key)
          return e.value;
        if (key.equals(e.key))
          return e.value;
      }
    return null;
  }

  /**
   * @param sink array to copy values into
   * @param sinkOffset offset in array to start copying to
   * @return the number of entries in the map
   */
  public int copyValues(Object[] sink, int sinkOffset) {
    int sinkIndex = sinkOffset;
    int i, n = table.length;
    for (i = 0; i < n; i++) {
      HashEntry e = table[i];
      while (e != null) {
        sink[sinkIndex++] = (e.value);
        e = e.next;
      }
    }
    // The sink needs room for size elements starting at sinkOffset.
    if (size != sinkIndex - sinkOffset)
      Assert.checkWithMessage(false, "{%]+CH" + size + "{%]xJP" + (sinkIndex - sinkOffset));

    return size;
  }

  /**
   * @param key key to delete
   * @return value or null
   */
  @Override
  public Object remove(Object key) {
    key = maskKey(key);
    int keyHashCode = key.hashCode();
    int index = indexFor(keyHashCode);
    HashEntry last = table[index];
    HashEntry e = last;
    while (e != null) {
      // quickly check that the hash matches
      if (keyHashCode == e.hash && (key == e.key || key.equals(e.key))) {
        // If the match is the chain head, the bucket itself is updated. Otherwise last is its
        // predecessor.
        if (last == e)
          table[index] = e.next;
        else
          last.next = e.next;
        hash ^= e.hash;
        modCount++;
        size--;
        return e.value;
      }
      HashEntry next = e.next;
      last = e;
      e = next;
    }
    return null;
  }

  private void resize(int newCapacity) {
    // The table is sized from the threshold through computeCapacity. For example, threshold 19
    // with load factor 0.75 gives a table of 25.
    threshold = Math.max(4, newCapacity);
    // Bumping modCount invalidates live iterators, because bucket positions and chain order
    // change.
    modCount++;
    HashEntry[] oldTable = this.table;
    table = new HashEntry[computeCapacity(threshold, loadFactor)];
    for (int i = 0; i < oldTable.length; i++) {
      HashEntry e = oldTable[i];
      while (e != null) {
        HashEntry next = e.next;
        int j = indexFor(e.hash);
        // The same entry objects are relinked by prepending, which reverses each chain's order.
        e.next = table[j];
        table[j] = e;
        e = next;
      }
    }
  }

  @Override
  public boolean equals(Object that) {
    boolean result = false;
    if (that != null && that instanceof HashArrayMap) {
      if (this == that)
        result = true;
      else {
        // fast checks for almost certain differences
        HashArrayMap other = (HashArrayMap)that;
        // Unequal hash or size rejects the map at once. Keys are unique and sizes equal, so
        // finding every entry of this map in other proves the key sets are the same.
        if (hash == other.hash && size == other.size) {
          // scan this map, for each entry look for a co-entry in other and compare values
          for (int i = 0; i < table.length; i++) {
            HashEntry e = table[i];
            while (e != null) {
              int j = other.indexFor(e.hash);
              HashEntry o = other.table[j];
              while (true) {
                if (o == null)
                  return result;
                if (e.hash == o.hash && (e.key == o.key || e.key.equals(o.key))) {
                  // Values are compared null-safely. A key that matches with a different value
                  // ends the comparison with false.
                  if (e.value == o.value || e.value != null && e.value.equals(o.value)) {
                    e = e.next;
                    break;
                  }
                  return result;
                }
                o = o.next;
              }
            }
          }
          return true;
        }
      }
    }
    return result;
  }

  @Override
  public void putAll(MapCollection other) {
    if (other == null || other.isEmpty())
      return;
    // Clamped at 0 so a smaller map never passes a negative count.
    ensureCapacity(Math.max(0, other.size() - size));
    for (BidirectionalCursor i = other.valueIterator(); i.hasNext();)
      put(i.next(), i.currentValue());
  }

  /**
   * remove all entries
   */
  public void clear() {
    if (size == 0)
      return;
    // The table keeps its length.
    for (int i = 0; i < table.length; i++)
      table[i] = null;
    size = 0;
    // The hash returns to the same seed a new map starts with, so an empty map's hash matches a
    // fresh one.
    hash = 0x101010;
    modCount++;
  }

  /**
   * a helper function to validate a map is consistent
   * 
   * @return whether the cached hashes and the size match the entries
   */
  public boolean checkInvariants() {
    boolean result = false;
    int j = 0;
    for (int i = 0; i < table.length; i++) {
      HashEntry e = table[i];
      while (e != null) {
        // A key mutated after insertion would no longer sit in the bucket its stored hash selects.
        int hashodnout = e.key.hashCode();
        if (e.hash != hashodnout) {
          Log2.log((Object)("{%]pt9" + e.key + "{%]Gyd" + Integer.toHexString(e.hash) + "{%]T3V"
              + Integer.toHexString(hashodnout)), 5, "{%]lF2");
          return result;
        }
        e = e.next;
        j++;
      }
    }
    if (j != size) {
      Log2.log((Object)("{%]YPC" + size + "{%]udF" + j), 5, "{%]lF2");
    } else
      result = true;
    return result;
  }

  /**
   * @param sink array to copy keys into
   * @param sinkOffset offset in array to start copying to
   * @return the number of entries in the map
   */
  public int copyKeys(Object[] sink, int sinkOffset) {
    int sinkIndex = sinkOffset;
    int i, n = table.length;
    for (i = 0; i < n; i++) {
      HashEntry e = table[i];
      while (e != null) {
        sink[sinkIndex++] = (unmaskKey(e.key));
        e = e.next;
      }
    }
    if (size != sinkIndex - sinkOffset)
      Assert.checkWithMessage(false, "{%]1Qu" + size + "{%]nPp" + sinkIndex);

    return size;
  }

  @Override
  public boolean contains(Object value) {
    if (isEmpty())
      return false;

    // This tests keys, not values.
    value = maskKey(value);
    int valueHashCode = value.hashCode();
    int index = indexFor(valueHashCode);
    for (HashEntry e = table[index]; e != null; e = e.next) {
      if (valueHashCode == e.hash && (value == e.key || value.equals(e.key)))
        return true;
    }
    return false;
  }

  @Override
  public EmptyMapView iterator3() {
    return isEmpty() ? EmptyMapView.EMPTY_VIEW : new HashIterator(this);
  }

  /**
   * @return return first location, or null
   */
  private HashEntry findFirst() {
    // An empty map skips the bucket scan.
    if (size == 0)
      return null;
    for (int i = 0; i < table.length; i++)
      if (table[i] != null)
        return table[i];
    return null;
  }

  /**
   * @return the empty map, a singleton map, or this map itself
   */
  public MapCollection snapshot() {
    MapCollection result = this;
    // For 0 or 1 entries this returns a separate small map. Otherwise it returns this map itself,
    // not a copy.
    if (size == 0)
      result = EMPTY;
    else if (size == 1) {
      HashEntry e = findFirst();
      result = new SingletonMap(unmaskKey(e.key), e.value);
    }
    return result;
  }

  @Override
  public String toString() {
    TextBuilder result = new TextBuilder(size * 4 * 2 + 8);
    int n = table.length;
    if (size == 0)
      return "{}";
    result.appendChar2('{');
    int i;
    for (i = 0; i < n; i++)
      for (HashEntry e = table[i]; e != null; e = e.next)
        result.appendObject(e.key).appendChar('=').appendObject(e.value).appendChar(',');
    result.truncate(1);
    result.appendChar2('}');

    return result.toString();
  }

  /**
   * @param searchId key to look for
   * @return the stored key equal to the given one, or null
   */
  public Object getOrNull(Object searchId) {
    // Null is not masked here, so a null key is never found.
    if (searchId == null)
      return null;

    int searchHashCode = searchId.hashCode();
    int index = indexFor(searchHashCode);
    for (HashEntry e = table[index]; e != null; e = e.next)
      // quickly check that the hash matches
      if (searchHashCode == e.hash) {
        // quickly on reference equality
        if (searchId == e.key)
          return unmaskKey(e.key);
        if (searchId.equals(e.key))
          return unmaskKey(e.key);
      }
    return null;
  }

  @Override
  public Object first() {
    HashEntry first = findFirst();
    if (first == null)
      throw new NoSuchElementException();
    return unmaskKey(first.key);
  }

  private int indexFor(int hash) {
    // Java's % keeps the dividend's sign. For example, hash -7 with length 13 gives -7, which is
    // moved to 6.
    int index = hash % table.length;
    if (index < 0)
      index += table.length;
    return index;
  }

  private HashEntry nextEntry(HashEntry e) {
    if (e == null)
      return null;
    else if (e.next != null)
      return e.next;

    // After the chain ends, the scan continues from the next bucket. This gives the same
    // bucket-then-chain order that findFirst() starts.
    int index = indexFor(e.hash);
    for (int i = index + 1; i < table.length; i++)
      if (table[i] != null)
        return table[i];
    return null;
  }

  /**
   * @return a new array of all values
   */
  public Object[] valuesArray() {
    Object[] array = new Object[size];
    copyValues(array, 0);
    return array;
  }

  private Object unmaskKey(Object key) {
    return key == NULL_KEY ? null : key;
  }

  private Object maskKey(Object key) {
    return key == null ? NULL_KEY : key;
  }

  private static final int computeCapacity(int length, float loadFactor) {
    // The result is at least length and is always odd. For example, 13 at 0.75 gives 17, and 20
    // gives 27.
    return Math.max((int)(length / loadFactor), length) | 1;
  }

  public HashArrayMap(MapCollection s) {
    this(s.valueIterator());
  }

  public HashArrayMap(int spareness, float fillPrecentage) {
    // The threshold is at least 1 even for zero or negative spareness.
    threshold = Math.max(spareness, 1);
    loadFactor = fillPrecentage;
    table = new HashEntry[computeCapacity(threshold, fillPrecentage)];
  }

  /**
   * default to load factor of 75%
   */
  public HashArrayMap(int newCapacity) {
    this(newCapacity, 0.75f);
  }

  /**
   * @return value of the first entry
   */
  public Object firstValue() {
    HashEntry first = findFirst();
    if (first == null)
      throw new NoSuchElementException();
    return first.value;
  }

  public HashArrayMap(HashArrayMap original) {
    // The table is sized from the original's size. The copies share key and value objects, and
    // each chain is reversed.
    this(original.size, original.loadFactor);
    hash = original.hash;
    size = original.size;
    HashEntry[] oldTable = original.table;
    for (int i = 0; i < oldTable.length; i++) {
      HashEntry e = oldTable[i];
      while (e != null) {
        int index = indexFor(e.hash);
        table[index] = new HashEntry(e.key, e.hash, e.value, table[index]);
        e = e.next;
      }
    }
  }

  /**
   * @return the existing value for the key, or the result of putting the new data
   */
  public Object getOrPut(Object key, Object newData) {
    // When the key is absent, this returns put()'s result, which is null, not newData.
    return !contains(key) ? put(key, newData) : lookup(key);
  }

  public void grow() {
    // Multiplies the threshold by 1.5. For example, 13 becomes 19.
    resize(threshold * 3 / 2);
  }

  @Override
  public BidirectionalCursor valueIterator() {
    return copyIterator();
  }

  /**
   * @param moreEntries number of entries about to be added
   */
  public void ensureCapacity(int moreEntries) {
    // Resizes to at least the needed count, and never by less than the 1.5 growth step.
    if (size + moreEntries > threshold)
      resize(Math.max(size + moreEntries, threshold * 3 / 2));
  }

  public HashArrayMap() {
    this(13, 0.75f);
  }

  /**
   * The hash code is the xor of the hash codes of all keys, starting from a fixed seed.
   */
  @Override
  public int hashCode() {
    return hash;
  }

  public int copyValuesTo(Object[] result) {
    return copyValues(result, 0);
  }

  static HashEntry nextEntryOf(HashArrayMap map, HashEntry location) {
    return map.nextEntry(location);
  }

  public HashArrayMap(BidirectionalCursor i) {
    this(i.size());
    while (i.hasNext())
      put(i.next(), i.currentValue());
  }

  @Override
  public Object[] toArray() {
    Object[] copy = new Object[size];
    copyKeys(copy, 0);

    return copy;
  }

  @Override
  public int size() {
    return size;
  }

  @Override
  public int copyTo(Object[] result) {
    return copyKeys(result, 0);
  }

  @Override
  public boolean isEmpty() {
    return size() == 0;
  }

  @Override
  public EmptyMapView copyIterator() {
    return iterator3();
  }

  static int indexOf(HashArrayMap map, int hash) {
    return map.indexFor(hash);
  }

  static Object unmaskKeyOf(HashArrayMap map, Object key) {
    return map.unmaskKey(key);
  }

  static int modCountOf(HashArrayMap map) {
    return map.modCount;
  }

  @Override
  public BidirectionalCursor keyIterator() {
    return iterator3();
  }

  @Override
  public Cursor iterator() {
    return iterator3();
  }

  static HashEntry firstEntryOf(HashArrayMap map) {
    return map.findFirst();
  }

  static void setModCount(HashArrayMap map, int count) {
    map.modCount = count;
  }
}
