/*
 * Holds parallel records of offset, length and string that can be sorted by offset through the
 * RangeMapper callbacks. map compares two offsets, and onPosition applies the same move to all
 * three lists so the records stay aligned. Equal strings are shared through a cache.
 */
package prirono;

import prirono.collection.util.CircularBuffer;
import prirono.collection.util.Comparators;
import prirono.collection.util.HashArrayMap;
import prirono.util.ArrayUtils;
import prirono.util.IntList;
import prirono.util.RangeMapper;

public final class SymbolTable implements RangeMapper
{
 public void flush()
 {
  // Sorts only if the offsets are not already in order.
  if (!offsets.isSorted(true,true))
   ArrayUtils.sortRange(this,0,size);
 }

 public String getString(int i)
 {
  return (String)strings.getAt(i);
 }

 public void clear()
 {
  // Trims the storage of the three lists; size and the entries stay as they are.
  offsets.trimToSize();
  lengths.trimToSize();
  strings.compact();
 }

 public SymbolTable(int size)
 {
  offsets = new IntList(size);
  lengths = new IntList(size);
  strings = new CircularBuffer(size);
 }

 public int getStart(int i)
 {
  return offsets.get(i);
 }

 public void onPosition(int i,int j)
 {
  offsets.onPosition(i,j);
  lengths.onPosition(i,j);
  strings.onPosition(i,j);
 }

 public void add(int offset,int length,String s)
 {
  offsets.add(offset);
  lengths.add(length);
  // The first occurrence of a text is copied and cached, and later equal strings reuse that copy.
  // Example: adding the same text twice stores one instance twice.
  String s1 = (String)cache.lookup(s);
  if (s1 == null)
  {
   s1 = new String(s);
   cache.put(s1,s1);
  }
  strings.add(s1);
  size++;
 }

 public int getLength(int i)
 {
  return lengths.get(i);
 }

 public int map(int i,int j)
 {
  // The comparison is unsigned, so an offset of -1 sorts after 5.
  return Comparators.compareUnsigned(offsets.get(i),offsets.get(j));
 }

 public void copyFrom(SymbolTable other,int i)
 {
  add(other.getStart(i),other.getLength(i),other.getString(i));
 }

 public int getCount()
 {
  return size;
 }

 private final HashArrayMap cache = new HashArrayMap(100);
 private int size = 0;
 private final IntList offsets;
 private final IntList lengths;
 private final CircularBuffer strings;
}
