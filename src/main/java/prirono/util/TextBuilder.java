/*
 * A growable char buffer for building text. The chars array holds the content and length counts
 * its used prefix, so appends make room through ensureCapacity and then write at length. Integers
 * are formatted in place, without temporary strings, by cutting them into chunks of at most five
 * digits. replaceCharWith and replaceLineBreaks grow the array once and then copy from the end
 * backwards, so no char is overwritten before it is read. transform feeds the content into another
 * TextAppender.
 */
package prirono.util;

import java.io.IOException;
import java.io.Writer;
import java.util.NoSuchElementException;

/** TextBuilder is not threadsafe */
public final class TextBuilder extends TextAppender implements Transformer {
    /**
     * Only positions below length count as content; shrinking leaves old chars past length in the
     * array, and they are ignored.
     */
    private char[] chars;
    private int    length;

    public TextBuilder() {
        this(16);
    }

    public TextBuilder(int initialCapacity) {
        chars = new char[initialCapacity];
        length = 0;
    }

    public TextBuilder(String initial) {
        // Null is replaced before sizing, so the array matches the text that is actually stored.
        if (initial == null) initial = "(null)";
        chars = new char[initial.length()];
        appendOrNull(initial);
    }

    public int length() {
        return length;
    }

    /**
     * Grows to the larger of 1.5 times the current size and the needed size plus one. For example,
     * a full 16-char array that needs 20 more becomes max(24, 37) = 37, and a zero-capacity
     * builder still grows.
     */
    @Override protected void ensureCapacity(int extra) {
        if (chars.length < length + extra) {
            char[] tmp = new char[Math.max(chars.length * 3 / 2, length + extra + 1)];
            System.arraycopy(chars, 0, tmp, 0, length);
            chars = tmp;
        }
    }

    public TextBuilder appendChar2(char c) {
        if (chars.length < length + 1) ensureCapacity(1);
        chars[length++] = c;
        return this;
    }

    public boolean isEmpty() {
        return length == 0;
    }

    public void clear() {
        setLength(0);
    }

    public char lastChar() {
        if (length == 0) throw new NoSuchElementException();
        return chars[length - 1];
    }

    /**
     * Shrinking only lowers length; growing fills the new positions with '\0'.
     */
    public void setLength(int newLength) {
        if (newLength <= length) length = newLength;
        else {
            ensureCapacity(newLength - length);
            while (length < newLength) chars[length++] = '\0';
        }
    }

    @Override public TextBuilder appendInt(int i) {
        return appendInt2(i);
    }

    public TextBuilder appendInt2(int i) {
        // Eleven chars hold a minus sign plus the ten digits of any int.
        ensureCapacity(11);
        if (i < 0) {
            // MIN_VALUE has no positive int counterpart, so negating it would stay negative; it is
            // written as a literal.
            if (i == Integer.MIN_VALUE) return appendText("-2147483648");
            i = -i;
            chars[length++] = '-';
        }
        if (i == Integer.MAX_VALUE) return appendText("2147483647");
        // Values below 100000 form one unpadded chunk. Larger ones split into a leading chunk and
        // a zero-padded five-digit tail, for example 1000005 gives "10" and then "00005".
        if (i < 100000) appendPadded(false, i);
        else {
            int hi = i / 100000;
            appendPadded(false, hi);
            appendPadded(true, i - hi * 100000);
        }
        return this;
    }

    @Override public TextBuilder appendLong(long i) {
        // Values that fit in an int take the shorter int path.
        if (i == (int) i) return appendInt2((int) i);
        // Twenty chars hold a sign plus nineteen digits.
        ensureCapacity(20);
        if (i < 0) {
            if (i == Long.MIN_VALUE) return appendText("-9223372036854775808");
            i = -i;
            chars[length++] = '-';
        }
        if (i == Long.MAX_VALUE) return appendText("9223372036854775807");
        boolean full = false;
        // Values of eleven or more digits are cut at 10^10. The top part is written as one or two
        // chunks, and full then forces the next chunk to be padded. For example, 12345678901 gives
        // hi 1, and the remainder 2345678901 gives mi 23456 and tail 78901.
        if (i >= 10000000000L) {
            int hi = (int) (i / 10000000000L);
            if (hi < 100000) appendPadded(false, hi);
            else {
                int hi2 = hi / 100000;
                appendPadded(false, hi2);
                appendPadded(true, hi - hi2 * 100000);
            }
            full = true;
            i -= hi * 10000000000L;
        }
        // Below 10^10 the value splits into mi and a padded five-digit tail, so 3000000000 gives
        // "30000" and then "00000".
        int mi = (int) (i / 100000L);
        appendPadded(full, mi);
        appendPadded(true, (int) i - mi * 100000);
        return this;
    }

    /** Appends n (below 100000); zero-padded to five digits when pad is set. */
    private void appendPadded(boolean pad, int n) {
        // maxpos is where the chunk ends. Unpadded, it shrinks to the digit count, so n=42 ends at
        // length+2. Padded, it stays at length+5 and zeros fill the left, giving "00042".
        int maxpos = length + 5;
        if (!pad) {
            if (n < 10000) {
                if (n < 100) maxpos -= (n < 10) ? 4 : 3;
                else maxpos -= (n < 1000) ? 2 : 1;
            }
        }
        int pos = maxpos;
        while (n >= 10) {
            // q = n / 10
            int q = (n >>> 1) * 52429 >>> 18;
            chars[--pos] = (char) (n - q * 10 + '0');
            n = q;
        }
        chars[--pos] = (char) (n + '0');
        // Runs only for padded chunks; unpadded, the digits already reach back to length.
        while (pos > length)
            chars[--pos] = '0';
        length = maxpos;
    }

    /** Appends String.valueOf(o), so null gives "null". */
    public TextBuilder append(Object o) {
        return appendText(String.valueOf(o));
    }

    public TextBuilder appendText(String text) {
        int l = text.length();
        ensureCapacity(l);
        text.getChars(0, l, chars, length);
        length += l;
        return this;
    }

    @Override public TextAppender appendChars(char[] src, int offset, int count) {
        if (chars.length < length + count) ensureCapacity(count);
        System.arraycopy(src, offset, chars, length, count);
        length += count;
        return this;
    }

    public TextBuilder appendCodePointChars(int codePoint) {
        // Below 0x10000, p is negative, and casting it to char restores the code point because
        // subtracting 0x10000 leaves the low 16 bits unchanged, so 0x41 gives 'A'. Above that, p
        // supplies a surrogate pair: 0x1F600 gives p 0xF600, then 0xD83D and 0xDE00.
        int p = codePoint - 0x10000;
        TextBuilder b = this;
        if (p < 0) b = appendChar2((char) p);
        else {
            //Two surrogate chars is used
            b.appendChar2((char) (0xD800 + (p >> 10)));
            b.appendChar2((char) (0xDC00 + (p & 0x3FF)));
        }
        return b;
    }

    /** @param s String to find. */
    public int indexOf(String s, int fromIndex) {
        int l = s.length();
        // An empty search string matches at fromIndex if that lies within the content.
        if (l == 0) return (fromIndex <= length) ? fromIndex : -1;
        // The last start at which s still fits, so chars[i + j] never reads past length.
        int max = length - l;
        char c = s.charAt(0);
        for (int i = fromIndex; i <= max; i++) {
            if (chars[i] == c) {
                int j = 1;
                while (j < s.length()) {
                    char d = s.charAt(j);
                    if (chars[i + j] != d) break;
                    j++;
                }
                if (j == s.length()) return i;
            }
        }
        return -1;
    }

    /** Inserts the replacement after every occurrence of the searched char. */
    public TextBuilder replaceCharWith(char searched, TextBuilder replacement) {
        // An empty replacement, or no occurrence of the char, leaves the content unchanged. For
        // example, "a,b" with ',' and "XY" counts one hit, needs two extra chars and becomes
        // "a,XYb".
        int addedLength = replacement.length();
        if (addedLength == 0) return this;
        int count = 0;
        for (int i = 0; i < length; i++) {
            if (chars[i] == searched) count++;
        }
        if (count == 0) return this;
        int extra = addedLength * count;
        ensureCapacity(extra);
        // olen reads the old content and nlen writes the new end. Walking backwards, nlen never
        // falls below olen, so each char is read before its slot is reused.
        int olen = length - 1, nlen = length + extra - 1;
        while (olen >= 0) {
            char c = chars[olen--];
            if (c != searched) chars[nlen--] = c;
            else {
                nlen -= addedLength;
                for (int i = 0; i < addedLength; i++) {
                    chars[nlen + i + 1] = replacement.chars[i];
                }
                chars[nlen--] = searched;
            }
        }
        length += extra;
        return this;
    }

    /**
     * A zero or negative count appends nothing.
     */
    @Override public TextAppender appendRepeated(char c, int repeatedCount) {
        ensureCapacity(repeatedCount);
        while (repeatedCount-- > 0) {
            chars[length++] = c;
        }
        return this;
    }

    @Override public TextAppender appendRange(String text, int fromIndex, int toIndex) {
        // fromIndex above toIndex appends nothing, and toIndex is clamped to the text's length.
        if (fromIndex <= toIndex) {
            if (text.length() < toIndex) toIndex = text.length();
            int len = toIndex - fromIndex;
            ensureCapacity(len);
            text.getChars(fromIndex, toIndex, chars, length);
            length += len;
        }
        return this;
    }

    @Override public TextAppender appendCodePoint(int codePoint) {
        return appendCodePointChars(codePoint);
    }

    public TextBuilder replaceRange(int fromPos, int len, String replacement) {
        if (fromPos < 0 || len < 0) throw new IndexOutOfBoundsException();
        int rl = replacement.length();
        // len is clipped so the range ends at length. Then the tail is shifted by arraycopy, which
        // handles overlap, and the replacement is copied in. For example, "hello" with
        // replaceRange(1, 3, "EY") gives "hEYo".
        if (length < fromPos + len) len = length - fromPos;
        ensureCapacity(fromPos + rl - len);
        if (rl == len) replacement.getChars(0, rl, chars, fromPos);
        else {
            int remaining = (length - (fromPos + len));
            System.arraycopy(chars, fromPos + len, chars, fromPos + rl, remaining);
            replacement.getChars(0, rl, chars, fromPos);
            length += rl - len;
        }
        return this;
    }

    /** Replace LF and CRLF by given string */
    public TextBuilder replaceLineBreaks(String replacement) {
        int writeToPos = 0, cr = replacement.length();
        // Replacements of zero or one char never lengthen the text, so it is compacted in place
        // from front to back. An empty replacement deletes each break, a one-char replacement
        // stands in for it, and a lone '\r' is kept.
        if (cr <= 1) {
            boolean replace = (cr == 1);
            char c = replace ? replacement.charAt(0) : ' ';
            for (int i = 0; i < length; i++) {
                char x = chars[i];
                if (x == '\r' && i + 1 < length && chars[i + 1] == '\n') {
                    i++;
                }
                else if (x == '\n') {
                }
                else {
                    chars[writeToPos++] = x;
                    continue;
                }
                // Reached only at a line break; for CRLF, i has already moved past the '\n'.
                if (replace) chars[writeToPos++] = c;
            }
            length = writeToPos;
            return this;
        }
        //Calculate result length
        int newLength = 0;
        // hasCrlf is also set for a lone LF; with no break at all, the content is returned
        // untouched.
        boolean hasCrlf = false;
        for (int i = 0; i < length; i++) {
            char x = chars[i];
            if (x == '\r' && i + 1 < length && chars[i + 1] == '\n') {
                newLength += cr;
                hasCrlf = true;
                i++;
            }
            else if (x == '\n') {
                newLength += cr;
                hasCrlf = true;
            }
            else newLength++;
        }
        if (!hasCrlf) return this;
        if (length > newLength) throw new RuntimeException("{%]ZA1");
        ensureCapacity(newLength - length);
        // The second pass runs back to front so that the longer replacements overwrite only chars
        // already read. A '\r' just before '\n' is consumed with it, matching the count. For
        // example, "a\r\nb" with "<br>" gives a newLength of 6 and "a<br>b".
        int readFrom = length - 1, writeTo = newLength - 1;
        while (readFrom >= 0) {
            char x = chars[readFrom];
            if (x != '\n') {
                chars[writeTo--] = x;
                readFrom--;
            }
            else {
                if (readFrom > 0 && chars[readFrom - 1] == '\r') readFrom--;
                readFrom--;
                writeTo -= cr;
                for (int i = 0; i < replacement.length(); i++) {
                    chars[writeTo + i + 1] = replacement.charAt(i);
                }
            }
        }
        length = newLength;
        return this;
    }

    public TextBuilder truncate(int totalOfChars) {
        if (totalOfChars < 0) throw new IllegalArgumentException();
        // Removes chars from the end; a count of at least length empties the builder. For example,
        // length 10 with truncate(3) leaves 7.
        if (totalOfChars >= length) length = 0;
        else {
            length -= totalOfChars;
        }
        return this;
    }

    public TextBuilder insert(int offset, TextBuilder text) {
        int len = text.length;
        if (len != 0) {
            ensureCapacity(len);
            // arraycopy handles the overlap when the content from offset moves right by len; then
            // the text fills the gap.
            System.arraycopy(chars, offset, chars, offset + len, length - offset);
            System.arraycopy(text.chars, 0, chars, offset, len);
            length += len;
        }
        return this;
    }

    public String substring(int startIndex, int endIndex) {
        return new String(chars, startIndex, endIndex - startIndex);
    }

    @Override public String toString() {
        return new String(chars, 0, length);
    }

    public void setCharAt(int pos, char c) {
        // Only the upper bound is checked against length.
        if (pos >= length) throw new IndexOutOfBoundsException();
        chars[pos] = c;
    }

    public void writeTo(Writer writer) throws IOException {
        writer.write(chars, 0, length);
    }

    public TextAppender appendBuilder(TextBuilder text) {
        // For null, the literal "(null)" is handed to appendOrNull.
        if (text == null) return appendOrNull("(null)");
        else {
            ensureCapacity(text.length());
            System.arraycopy(text.chars, 0, chars, length, text.length());
            length += text.length();
        }
        return this;
    }

    public TextBuilder trimFrom(int minPos) {
        int min = minPos;
        // Trailing chars up to ' ' (spaces and control chars) go first. Then the leading ones from
        // minPos are skipped and the rest shifted left, so chars before minPos stay. The leading
        // scan needs no bound, because a char above ' ' remains. For example, "ab  cd  " with
        // trimFrom(2) gives "abcd".
        while (length > min && chars[length - 1] <= ' ') {
            length--;
        }
        if (length <= min) return this;
        while (chars[min] <= ' ') min++;
        if (min > minPos) {
            System.arraycopy(chars, min, chars, minPos, length - min);
            length -= min - minPos;
        }
        return this;
    }

    public TextBuilder trim() {
        return trimFrom(0);
    }

    @Override public TextAppender appendString(String s) {
        return appendText(s);
    }

    @Override public TextAppender appendChar(char c) {
        return appendChar2(c);
    }

    /**
     * Returns out rather than this, so further calls chain on the target.
     */
    @Override public TextAppender transform(TextAppender out) {
        out.appendChars(chars, 0, length);
        return out;
    }
}
