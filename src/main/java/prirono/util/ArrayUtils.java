/*
 * Static helpers for object, long and byte arrays. They convert boxed Number arrays to primitive
 * arrays, compare arrays with null handling, hash, XOR and shuffle in place, and sort. Object
 * arrays can be sorted three ways: through a heap (sortRangeWith and the methods built on it),
 * through a recursive middle-pivot quicksort (sortWithComparator), or through a RangeMapper that
 * compares and swaps positions itself, using a three-way partitioning quicksort (sortRange). Long
 * arrays are sorted with the same middle-pivot scheme as the object quicksort.
 */
package prirono.util;

import java.util.Random;
import prirono.Assert;
import prirono.collection.util.KeyComparator;
import prirono.collection.util.Comparators;

/**
 * Implements static utility functions for Arrays.
 */
public final class ArrayUtils {

  /**
   * Zero-length arrays have no elements to change, so callers can share these instead of
   * allocating new ones.
   */
  public final static Object EMPTY_OBJECTS[] = new Object[0];
  public final static byte[] EMPTY_BYTES = new byte[0];
  public final static long[] EMPTY_LONGS = new long[0];

  /**
   * A null array returns null. Each element must be a non-null Number: a null element throws
   * NullPointerException and any other type throws ClassCastException.
   */
  public static long[] toLongArray(final Object[] longs) {
    if (longs == null) 
      return null;
    final long[] out = new long[longs.length];
    for (int i = 0; i < out.length; i++) 
      out[i] = ((Number) longs[i]).longValue();
    return out;
  }

  /**
   * Sorts the elements of a from position offset to position offset+len-1
   * using the order defined by the comparator c.
   */
  public static void sortRangeWith(final Object[] a, final int offset, final int len, final KeyComparator c) {
    if (a.length > 1) {
      // Adds the whole range to a heap sized for len elements, then writes the elements back in
      // the order heap.poll returns them under c.
      final ObjectHeap heap = new ObjectHeap(c, len);

      for (int i = offset; i < offset + len; i++)
        heap.add(a[i]);

      for (int i = offset; i < offset + len; i++)
        a[i] = heap.poll();
    }
  }

  public static void quickSortWith(final KeyComparator c, final Object[] a, int start, int end) {
    // The pivot value is the middle element of the inclusive range [start, end]. Because + binds
    // tighter than >>>, this is (start+end)>>>1, so start 2 and end 7 give 4. The unsigned shift
    // keeps a sum above Integer.MAX_VALUE from becoming a negative index.
    Object T, C = a[start + end >>> 1];
    int X, Y;
    X = start;
    Y = end;

    do {
      // Both scans stop on elements equal to the pivot value, so such elements get swapped and
      // neither scan can run past the pivot.
      while (c.compare(a[X], C) < 0)
        X++;
      while (c.compare(a[Y], C) > 0)
        Y--;
      if (X <= Y) {
        T = a[X];
        a[X++] = a[Y];
        a[Y--] = T;
      }
    } while (X <= Y);

    // After the loop X > Y always holds. The parts [start, Y] and [X, end] are sorted recursively,
    // and anything between them already equals the pivot.
    if (X > Y) {
      if (start < Y)
        quickSortWith(c, a, start, Y);
      if (X < end)
        quickSortWith(c, a, X, end);
    }
  }

  /** Sort all of a using c as a comparator. */
  public static void sortArrayWith(final Object[] a, final KeyComparator c) {
    ArrayUtils.sortRangeWith(a, 0, a.length, c);
  }

  public static void sortWithComparator(final KeyComparator cmp, final Object[] arr) {
    // quickSortWith reads a[start] and takes an inclusive end, hence the length guard and
    // arr.length - 1.
    if (arr.length > 1)
      quickSortWith(cmp, arr, 0, arr.length - 1);
  }

  public static boolean objectArraysEqual(final Object[] a, final Object[] b) {
    if (a == null)
      return b == null;
    if (b == null || a.length != b.length)
      return false;
    for (int i = 0; i < a.length; i++) {
      Object ai = a[i], bi = b[i];
      // Two null elements count as equal. Otherwise the element from a decides through its equals.
      if (ai == null && bi == null)
        continue;
      if (ai == null || bi == null)
        return false;
      if (!ai.equals(bi))
        return false;
    }
    return true;
  }

  /**
   * Sort a using the default comparator.
   */
  public static void sortNatural(final Object a[]) {
    sortArrayWith(a, Comparators.ascending);
  }

  public static void sortRange(final RangeMapper rm, final int from, final int len) {
    // len counts elements, while introSort takes an inclusive end. So len 0 gives b = from - 1,
    // and introSort returns without work.
    introSort(rm, from, from + len - 1);
  }

  /*
   * Three-way partitioning quicksort over the inclusive index range [a, b].
   */
  private static void introSort(final RangeMapper rm, final int a, final int b) {

    // Ranges of up to four elements are sorted by fixed compare-and-swap sequences. b - a is one
    // less than the element count.
    if (b - a <= 3) {
      switch (b - a) {
      case 1:
        sortPair(rm, a, b);
        return;
      case 2: {
        // For three elements, the smaller of a+1 and b is swapped into a if it sorts before a,
        // then the last two are ordered. For [3,2,1], map(a+1,b) > 0 selects b, and sortPair(a,b)
        // gives [1,2,3].
        sortPair(rm, a, rm.map((a + 1), b) > 0 ? b : (a + 1));
        sortPair(rm, (a + 1), b);
        return;
      }
      case 3: {
        // A five-comparison network for four elements: order both pairs, move the minimum to a and
        // the maximum to b, then order the middle two.
        sortPair(rm, a, (a + 1));
        sortPair(rm, (b - 1), b);
        sortPair(rm, a, (b - 1));
        sortPair(rm, (a + 1), b);
        sortPair(rm, (a + 1), (b - 1));
        return;
      }
      default:
        if (b <= a)
          return;
        break;
      }
    }

    // Move the middle element to the front; it serves as the pivot.
    rm.onPosition(a, a + b >>> 1);

    // Invariant while scanning: [a,pa) equals the pivot, [pa,pb) is less than it, (pc,b] is
    // greater, and [pb,pc] is unseen. rm.map(x,y) > 0 means x sorts after y (see sortPair), so r <
    // 0 means pb's element is greater than the pivot.
    int pa = a + 1, pb = pa, pc = b;

    scan: for (;;) {
      final int r = rm.map(a, pb);
      if (r < 0) {
        // With a greater element at pb, pc walks down past greater elements. An equal element
        // found at pc is first swapped into the equal block at pa, and then pb and pc are
        // exchanged.
        for (;;) {
          if (pb == pc) {
            pc--;
            break;
          }
          final int v1 = rm.map(a, pc);
          if (v1 < 0) {
            pc--;
            continue;
          }
          if (v1 == 0) {
            if (pa != pb)
              rm.onPosition(pa, pc);
            ++pa;
          }
          rm.onPosition(pb, pc);
          pb++;
          if (pb > --pc)
            break;
          continue scan;
        }
      } else {
        if (r != 0)
          pb++;
        else {
          if (pa != pb)
            rm.onPosition(pa, pb);
          pa++;
          pb++;
        }
        if (pb <= pc)
          continue;
      }
      break;
    }

    // Swaps the equal block [a,pa) with the tail of the less-than block, which ends at pc. This
    // leaves the pivot-equal elements between the two parts, outside both recursive calls.
    for (int i = 0; a + i < pa && pc - i >= pa; i++)
      rm.onPosition(a + i, pc - i);

    // The left call covers only the less-than elements, now in [a, pc-(pa-a)]. The right call
    // covers the greater-than elements from pb to b.
    introSort(rm, a, pc - (pa - a));
    introSort(rm, pb, b);
  }

  /** Sort a pair. */
  private static void sortPair(final RangeMapper rm, final int a, final int b) {
    // Swaps only on a positive result, so equal elements are never exchanged.
    if (rm.map(a, b) > 0)
      rm.onPosition(a, b);
  }

  /**
   * XOR every byte of the array with value, in place.
   */
  public static byte[] xorBytes(final byte[] array, final int value) {
    int length = array.length;
    // The compound assignment narrows back to byte, so only the low eight bits of value matter:
    // 0x1FF acts like 0xFF. The array passed in is modified and also returned.
    for (int n = 0; n < length; n++)
      array[n] ^= value;
    return array;
  }

  public static boolean byteArrayPrefixEquals(final byte[] a, final byte[] b, final int len) {
    // Two null arrays are equal for any len. Otherwise both arrays need at least len bytes, and
    // len 0 gives true.
    if (a == null)
      return (b == null);
    if (b == null || a.length < len || b.length < len)
      return false;
    for (int i = 0; i < len; i++) {
      if (a[i] != b[i])
        return false;
    }
    return true;
  }

  public static boolean byteArraysEqual(final byte[] a, final byte[] b) {
    if (a == null)
      return b == null;
    if (b == null || a.length != b.length)
      return false;
    for (int i = 0; i < a.length; i++) {
      if (a[i] != b[i])
        return false;
    }
    return true;
  }

  public static void sortRangeNatural(final Object[] a, final int offset, final int len) {
    sortRangeWith(a, offset, len, Comparators.ascending);
  }

  /** Shuffle len elements of ary, starting at offset. */
  public static void shuffleRange(final Object ary[], final int offset, final int len, final Random rng) {
    if (len == 0)
      return;
    if (len < 0 || len > ary.length)
      Assert.checkWithMessage(false, "{%]3LV" + len + "{%]akx" + ary.length);
    if (offset < 0 || offset >= ary.length)
      Assert.checkWithMessage(false, "{%]5+i" + offset + "{%]akx" + ary.length);

    // Fisher-Yates: each position i swaps with a random j in [i, offset+len). Indexes at or beyond
    // ary.length wrap once to the front, so length 5, offset 3, len 4 shuffles positions 3, 4, 0
    // and 1.
    for (int i = offset; i < (offset + len) - 1; i++) {
      final int j = i + rng.nextInt(offset + len - i);
      final int ai = (i >= ary.length) ? i - ary.length : i;
      final int aj = (j >= ary.length) ? j - ary.length : j;
      final Object orig_ai = ary[ai];
      ary[ai] = ary[aj];
      ary[aj] = orig_ai;
    }
  }

  public static void sortLongs(final long[] a, final int off, final int len) {
    if (len < 2)
      return;
    quickSortLongs(a, off, off + len - 1, null);
  }

  private static void quickSortLongs(final long[] a, int start, int end, final PositionListener l) {
    long T, C = a[start + end >>> 1];
    int X, Y;
    X = start;
    Y = end;

    do {
      while (a[X] < C)
        X++;
      while (a[Y] > C)
        Y--;
      if (X <= Y) {
        T = a[X];
        a[X] = a[Y];
        a[Y] = T;

        // The listener hears every swap, including X == Y. sortLongs passes null.
        if (l != null)
          l.onPosition(X, Y);

        X++;
        Y--;
      }
    } while (X <= Y);
    if (X > Y) {
      if (start < Y)
        quickSortLongs(a, start, Y, l);
      if (X < end)
        quickSortLongs(a, X, end, l);
    }
  }

  public static int[] toIntArray(final Object[] a) {
    if (a == null)
      return null;
    final int rv[] = new int[a.length];
    for (int i = 0; i < a.length; i++)
      rv[i] = ((Number) a[i]).intValue();
    return rv;
  }

  public static int hashArray(final Object[] a) {
    // Starts from the length plus a fixed constant. Each element's hash, or a fixed constant for
    // null, is added and the sum is rotated left one bit, so element order affects the result.
    int rv = a.length - 1413209297;
    for (int i = 0; i < a.length; i++) {
      int r = rv + (a[i] != null ? a[i].hashCode() : 1265435);
      rv = (r << 1) | (r >>> 31);
    }
    return rv;
  }

}
