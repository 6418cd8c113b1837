/*
 * Mutable key wrapping one short; equality and hash use only that value, so it must not change
 * while the key is in a hash table.
 */
package prirono;

public final class ShortKey
{
  short value;

  ShortKey() {}

  @Override
  public boolean equals(Object o)
  {
    return ((o instanceof ShortKey)) && (((ShortKey)o).value == this.value);
  }

  @Override
  public int hashCode() {
    return this.value;
  }
}
