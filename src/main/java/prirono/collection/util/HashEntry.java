package prirono.collection.util;

/**
 * A wrapper for a key/value pair.
 */
public final class HashEntry {
  /**
   * the key, masked when null.
   */
  final Object key;

  /**
   * cached hash code of the key.
   */
  final int hash;

  /**
   * associated value.
   */
  volatile Object value;

  /**
   * next entry in the collision chain.
   */
  volatile HashEntry next;

  @Override
  public String toString() {
    // Concatenating with "" keeps a null value printable.
    return "" + key + "->" + value;
  }

  /**
   * Construct hash node from hashed hash key and value.
   * 
   * @param key hashed key
   * @param hash the hash value of the key
   * @param value associated value
   * @param next next node in collision chain of the hash table
   */
  HashEntry(Object key, int hash, Object value, HashEntry next) {
    this.key = key;
    this.hash = hash;
    this.value = value;
    // Passing the bucket's current head as next prepends this entry to the chain.
    this.next = next;
  }
}
