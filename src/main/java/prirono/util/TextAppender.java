package prirono.util;

/**
 * A StringBuilder-like text sink.
 */
public abstract class TextAppender {

  /**
   * Hook called before a known number of chars is appended; the default does nothing.
   */
  protected void ensureCapacity(int size) {
  }

  /**
   * Append the given char.
   */
  public abstract TextAppender appendChar(char ch);

  /**
   * Append s, or "(null)" if s is null.
   */
  public final TextAppender appendOrNull(String s) {
    return appendString(s != null ? s : "(null)");
  }

  /**
   * Append the given range of s.
   */
  public TextAppender appendRange(String s, int start, int end) {
    // end is exclusive, with 0 <= start <= end <= s.length().
    return appendString(s.substring(start, end));
  }

  /**
   * Append s from start to its end.
   */
  public final TextAppender appendFrom(String s, int start) {
    return appendRange(s, start, s.length());
  }

  /**
   * Append the given string.
   */
  protected abstract TextAppender appendString(String s);

  public TextAppender appendChars(char[] value, int offset, int length) {
    return appendString(new String(value, offset, length));
  }

  public TextAppender appendInt(int value) {
    return appendString(String.valueOf(value));
  }

  public TextAppender appendLong(long value) {
    // Values that fit in an int go through appendInt, so overrides of it see them: 5L goes there,
    // 4294967296L is appended as text.
    int lvalue = (int) value;
    return (value == lvalue) ? appendInt(lvalue)
        : appendString(String.valueOf(value));
  }

  /**
   * Append the prescribed printable or description of o.
   */
  public final TextAppender appendObject(Object o) {
    // A Transformer writes itself; anything else uses String.valueOf, so null becomes "null", not
    // "(null)" as in appendOrNull.
    return (o instanceof Transformer) ? appendTo((Transformer) o)
        : appendString(String.valueOf(o));
  }

  /**
   * Append c0, repeated some number of times.
   */
  public TextAppender appendRepeated(char c0, int length) {
    ensureCapacity(length);
    for (int n = 0; n < length; ++n)
      appendChar(c0);
    return this;
  }

  public TextAppender appendCodePoint(int codePoint) {
    // Values up to 0xFFFF, lone surrogates included, go in as one char.
    if (codePoint <= 0xFFFF)
      appendChar((char) codePoint);
    else
      appendString(new String(Character.toChars(codePoint)));
    return this;
  }

  /** Append the printable version of the given transformer. */
  public final TextAppender appendTo(Transformer dt) {
    dt.transform(this);
    return this;
  }

}
