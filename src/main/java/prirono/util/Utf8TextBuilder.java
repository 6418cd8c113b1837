/*
 * Encodes text given through the TextAppender methods as UTF-8 bytes in an OctoBuffer, then hands
 * those bytes to a ByteConsumer through pipeTo. The buffer can be supplied to the constructor and
 * is a public field, so other code can share it and read from it directly.
 */
package prirono.util;

/**
 * Builds an UTF8 array of bytes from a string or char/int with unicode format
 */
public final class Utf8TextBuilder extends TextAppender implements ByteSource2 {
    public final OctoBuffer buffer;

    public Utf8TextBuilder() {
        buffer = new OctoBuffer();
    }

    public Utf8TextBuilder(OctoBuffer buffer) {
        this.buffer = buffer;
    }

    @Override public int pipeTo(ByteConsumer out) {
        return buffer.pipeTo(out);
    }

    /**
     * Capacity requests go straight to the buffer's ensureWritable.
     */
    @Override protected void ensureCapacity(int additionalReadSize) {
        buffer.ensureWritable(additionalReadSize);
    }

    @Override protected TextAppender appendString(String s) {
        buffer.writeString(s);
        return this;
    }

    @Override public TextAppender appendChar(char c) {
        // Chars below 0x80 are written as a single byte; all others go through encodeUtf8.
        if (c < '\u0080') buffer.advance(c);
        else encodeUtf8(buffer, c);
        return this;
    }

    @Override public TextAppender appendCodePoint(int codePoint) {
        encodeUtf8(buffer, codePoint);
        return this;
    }

    /**
     * Uses one to four bytes, split at 0x7F, 0x7FF and 0xFFFF. The lead byte carries the length
     * marker and each continuation byte six bits. For example, 0xE9 gives (0xE9 >> 6) + 0xC0 =
     * 0xC3, then (0xE9 & 0x3F) | 0x80 = 0xA9.
     */
    public static void encodeUtf8(OctoBuffer buffer, int codePoint) {
        if (codePoint <= 0x7F) buffer.advance(codePoint);
        else {
            if (codePoint <= 0x7FF) buffer.advance((codePoint >> 6) + 0xC0);
            else {
                if (codePoint <= 0xFFFF) buffer.advance((codePoint >> 12) + 0xE0);
                else {
                    buffer.advance((codePoint >> 18) + 0xF0);
                    buffer.advance((codePoint >> 12 & 0x3F) | 0x80);
                }
                buffer.advance((codePoint >> 6 & 0x3F) | 0x80);//10xxxxxx
            }
            buffer.advance((codePoint & 0x3F) | 0x80);//10xxxxxx
        }
    }

    @Override public String toString() {
        return buffer.toText();
    }
}
