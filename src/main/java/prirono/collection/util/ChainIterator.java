package prirono.collection.util;

import prirono.Assert;

/**
 * Iterator into a cyclic doubly linked list.
 */
public final class ChainIterator implements SeekableCursor {
  /**
   * keep a reference to the collection
   */
  final IndexedSet table;

  /**
   * modification count of the collection this iterator is in sync with, to detect concurrent modification.
   */
  int modCount;

  /**
   * keep track of how many elements we visited
   */
  int visited;

  /**
   * a flag to indicate that the current element was already handed out or removed.
   */
  boolean hasPending;

  /**
   * the element removed by the last call to removeCurrent(), or null.
   */
  Object pending;

  /**
   * slot of the current node.
   */
  int slot;

  /**
   * @return whether another element follows
   */
  @Override
  public boolean hasNext() {
    // A cursor that still holds its current element unreturned has one more to hand out than one
    // that must first step, so the two cases compare visited against size differently.
    boolean result = true;

    // Any change to the set not made through this cursor's removeCurrent() leaves modCount behind the
    // table's count, and it is reported here.
    if (modCount != table.modCount)
      Assert.checkQuietWithMessage(false, "{%]r+F" + table.modCount + "{%]iRw" + modCount + "{%]Xny" + table.size);

    if (hasPending)
      result = visited < table.size;
    else
      result = visited + 1 < table.size;
    return result;
  }

  /**
   * @return the next element
   */
  @Override
  public Object next() {
    if (modCount != table.modCount)
      Assert.checkQuietWithMessage(false, "{%]r+F" + table.modCount + "{%]iRw" + modCount + "{%]Xny" + table.size);
    Object result;
    // A pending current element is handed out in place. The cursor steps only when nothing is
    // pending.
    if (hasPending) {
      hasPending = false;
      pending = null;
      result = table.table[slot].key;
    } else {
      // Traversal walks the cycle through prev links, and visited counts only real steps.
      HashNode current = table.table[slot].prev;
      slot = current.slot;
      visited++;
      result = current.key;
    }
    return result;
  }

  /**
   * Removes the current element from the set, unless already removed.
   * 
   * @return the removed element
   */
  @Override
  public Object removeCurrent() {
    if (modCount != table.modCount)
      Assert.checkQuietWithMessage(false, "{%]r+F" + table.modCount + "{%]iRw" + modCount + "{%]Xny" + table.size);
    Object result;
    if (hasPending)
      result = pending;
    else {
      // Removes the current node from both the map and the chain. The node's own prev link still
      // points into the list.
      HashNode toRemove = table.table[slot];
      hasPending = true;
      pending = toRemove.key;
      Assert.check(toRemove == (HashNode)IndexedSet.mapOf(table).remove(toRemove.key));
      IndexedSet.removeNodeOf(table, toRemove);
      // Steps back to the node before the removed one. Since hasPending is now set, the next call
      // to next() returns that node without stepping again.
      slot = toRemove.prev.slot;
      // Resyncs with the table so this cursor's own removal is not reported as concurrent
      // modification.
      modCount = table.modCount;
      result = pending;
    }
    return result;
  }

  /**
   * @return the current element
   */
  @Override
  public Object current() {
    if (modCount != table.modCount)
      Assert.checkQuietWithMessage(false, "{%]r+F" + table.modCount + "{%]iRw" + modCount + "{%]Xny" + table.size);

    return hasPending ? pending : table.table[slot].key;
  }

  /**
   * @return number of elements in the set
   */
  @Override
  public int size() {
    return table.size;
  }

  /**
   * Construct an iterator into a cyclic doubly linked list.
   * 
   * @param s set to iterate over, starting at its head node
   */
  public ChainIterator(IndexedSet s) {
    table = s;
    modCount = s.modCount;
    visited = 0;
    // The head starts pending, so the first next() returns the head key without stepping.
    hasPending = true;
    pending = null;
    slot = s.head.slot;
  }
}
