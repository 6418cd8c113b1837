package prirono;

import prirono.util.ArrayUtils;
import prirono.util.PropertyDump;

/**
 * A qualified name is a name made of a sequence of interned segments.
 */
public final class QualifiedName {
  public final String[] segments;

  private String cached = null;

  final int hash;

  /**
   * The empty name.
   * This name is a zero length array of segments.
   */
  public static final QualifiedName EMPTY = new QualifiedName(new String[0]);

  private QualifiedName(String[] segments) {
    this.segments = segments;
    // The hash is computed once from the segments given here.
    this.hash = ArrayUtils.hashArray(segments);
  }

  /**
   * Appends the specified segment to this Name creating a new Name.
   * 
   * @param name the new name to append.
   * @return this name extended with the specified segment.
   */
  public QualifiedName append(String name) {
    // A new array is built, so this name is left unchanged. EMPTY.append gives one segment.
    String[] na = new String[segments.length + 1];
    System.arraycopy(segments, 0, na, 0, segments.length);
    // Interning lets equals compare segments by reference. A null name throws here.
    na[segments.length] = name.intern();
    return new QualifiedName(na);
  }

  /**
   * Returns this QualifiedName as a String.
   * The name is constructed by joins segments using the full stop, '.', as separator.
   * Starting with the first level.
   * 
   * @return this QualifiedName as a String.
   */
  @Override
  public String toString() {
    // Unsynchronized, but racing threads compute equal strings.
    if (cached == null)
      cached = join('.');
    return cached;
  }

  /**
   * Returns this QualifiedName as a String.
   * The name is constructed by joins segments using the specified character, c, as separator.
   * Starting with the first level.
   * 
   * @return this QualifiedName as a String.
   */
  public String join(char c) {
    return PropertyDump.join(segments, c);
  }

  @Override
  public int hashCode() {
    return hash;
  }

  @Override
  public boolean equals(Object other) {
    boolean result = false;
    if (other instanceof QualifiedName) {
      QualifiedName cn = (QualifiedName) other;
      // Differing hashes reject quickly before segments are compared.
      if (cn.hash == hash) {
        String[] sa = cn.segments;
        if (sa.length == segments.length) {
          for (int i = 0; i < sa.length; i++)
            if (sa[i] != segments[i])
              return result;
          result = true;
        }
      }
    }
    return result;
  }

}
