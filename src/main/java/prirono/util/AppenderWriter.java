package prirono.util;

import java.io.Writer;

/**
 * A java.io.Writer that hands every char it is given to a TextAppender.
 */
public final class AppenderWriter extends Writer {
    private final TextAppender target;

    public AppenderWriter(TextAppender target) {
        this.target = target;
    }

    @Override
    public void write(char[] cbuf, int off, int len) {
        target.appendChars(cbuf, off, len);
    }

    @Override
    public void write(int c) {
        target.appendChar((char) c);
    }

    @Override
    public void write(String str, int off, int len) {
        target.appendRange(str, off, off + len);
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
