package prirono.collection.util;

import prirono.Assert;

/**
 * bi-directional map, (key,value) can be looked up by value and by key
 */
public final class BiMap {
  /**
   * look up map
   */
  private final HashArrayMap forward = new HashArrayMap();

  /**
   * inverse look up map
   */
  private final HashArrayMap backward = new HashArrayMap();

  /**
   * @param newKey key whose value we look for later on
   * @param newValue value we assign to the key to be looked up later
   */
  public void put(Object newKey, Object newValue) {
    // Both old pairings are cleared first, so each key and each value belongs to at most one pair.
    // A null previous value is treated as absent.
    Object previousValue = forward.remove(newKey);
    if (previousValue != null) {
      backward.remove(previousValue);
    }
    // If newValue was already mapped from another key, that other key is dropped from forward.
    Object previousKey = backward.remove(newValue);
    if (previousKey != null) {
      forward.remove(previousKey);
    }
    forward.put(newKey, newValue);
    backward.put(newValue, newKey);
  }

  /**
   * @param searchKey key to look up
   * @return value we assigned to given key or null
   */
  public Object get(Object searchKey) {
    return forward.lookup(searchKey);
  }

  /**
   * @param removeKey key whose value we want to disassociate later on
   * @return value we no longer assign to the key
   */
  public Object remove(Object removeKey) {
    Object removedValue = forward.remove(removeKey);
    Object result;
    if (removedValue == null)
      result = null;
    else {
      Object reverseKey = backward.remove(removedValue);
      // Both directions must hold the same pair.
      Assert.check(reverseKey.equals(removeKey));
      result = removedValue;
    }
    return result;
  }

  /**
   * @return A set of all keys in the map.
   */
  public Cursor keySet() {
    return forward.iterator3();
  }

  /**
   * Looks up the key that has the given value.
   * 
   * @param searchValue value whose key we look for
   * @return the key assigned to the value, or null if the value was not mapped
   */
  public Object getByValue(Object searchValue) {
    // This looks up by value and leaves the mapping in place in both directions.
    Object key = backward.lookup(searchValue);
    Object result;
    if (key == null)
      result = null;
    else {
      Object reverseValue = forward.lookup(key);
      Assert.check(reverseValue.equals(searchValue));
      result = key;
    }
    return result;
  }
}
