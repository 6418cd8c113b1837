package prirono.collection.util;

/**
 * A node holding a key in a cyclic doubly linked list.
 */
public final class HashNode {
  /**
   * preceding node in the doubly linked list.
   */
  HashNode prev = this;

  /**
   * following node in the doubly linked list
   */
  HashNode next = this;

  /**
   * the key held by this node.
   */
  final Object key;

  /**
   * the slot number of the node in the owning table.
   */
  int slot;

  /**
   * the cached hash code of the key, 0 for a null key.
   */
  final int hash;

  /**
   * @return Check if the location is linked.
   */
  public boolean isLinked() {
    // A key whose hashCode changed after insertion no longer matches the cached hash, so its node
    // counts as unlinked.
    return prev != null && next != null && prev.next == this && next.prev == this
        && (key == null ? 0 : key.hashCode()) == hash;
  }

  @Override
  public String toString() {
    return "HashArraySetLocation(" + key + ',' + slot + ',' + hash + ',' + System.identityHashCode(this) + ','
        + System.identityHashCode(next) + ',' + System.identityHashCode(prev) + ')';
  }

  @Override
  public boolean equals(Object other) {
    // Null keys have hash 0. Two null keys are equal through the reference check.
    boolean result = false;
    if (other instanceof HashNode) {
      HashNode that = (HashNode)other;
      if (key == that.key)
        // equal references
        result = true;
      else if (hash != that.hash)
        result = false;
      else if (that.key != null && that.key.equals(key))
        result = true;
    }
    return result;
  }

  /**
   * link this node into a doubly linked list just before the given position.
   * 
   * @param position node to insert in front of.
   */
  public void insertAfter(HashNode position) {
    // This links the node before position, so the new node becomes position's predecessor.
    next = position;
    // position.prev must be read here, before it is overwritten on the next line.
    prev = position.prev;
    position.prev = this;
    prev.next = this;
  }

  /**
   * construct a node for the key, with cached hash value
   * 
   * @param wrappedKey key to hold
   * @param slot slot number of the node
   */
  public HashNode(Object wrappedKey, int slot) {
    key = wrappedKey;
    this.slot = slot;
    if (wrappedKey == null)
      hash = 0;
    else
      hash = wrappedKey.hashCode();
  }

  /**
   * unlink this node
   */
  public void unlink() {
    // The node's own prev and next are left unchanged. The neighbours no longer point back to it,
    // so isLinked() returns false.
    next.prev = prev;
    prev.next = next;
  }

  @Override
  public int hashCode() {
    return hash;
  }
}
