/*
 * Collects the bytes of an HTTP message head within a byte budget, dropping control bytes that
 * come before any data. After each append it looks for the CRLF CRLF that ends the head and then
 * parses the buffered bytes, as a request header when eofTerminated and as a response otherwise.
 * getRemaining reports how much body is still expected, and getResult attaches the buffered body
 * to the parsed response.
 */
package prirono;

import java.io.IOException;
import prirono.util.ByteBuffer2;
import prirono.util.ByteSlice;
import prirono.util.ByteSource;
import prirono.util.ParseException2;

public final class HeaderParser {

    public void appendBuffer(ByteSource ibb) throws ParseException2 {
        if (buffer.available() == 0) {
            // Bytes below 32, such as stray CR or LF, are dropped only while nothing has been
            // buffered.
            while (!ibb.isEmpty() && ibb.byteAt(0) < 32) {
                ibb.skip(1);
            }
        }
        int localRemaining = ibb.remaining();
        // The budget is charged before copying; for example, 10 left and 15 incoming gives -5 and
        // the message "Too much data: 5".
        remaining -= localRemaining;
        if (remaining < 0)
            throw new ParseException2("Too much data: "
                    + -remaining);
        buffer.readFrom(ibb);
        ensureReader(localRemaining);
    }

    public void append(byte b) throws ParseException2 {
        // Unlike appendBuffer, a dropped leading control byte still counts against the budget.
        --remaining;
        if (remaining < 0) {
            throw new ParseException2("Too much data");
        }
        if (buffer.available() != 0 || (b & 0xff) >= 32) {
            buffer.advance(b);
            ensureReader(1);
        }
    }

    public HttpResponse getResult() {
        if (eofTerminated || null == reader)
            Assert.checkWithMessage(false, "{%]U6r"
                    + reader);
        return (HttpResponse) finishReader();
    }

    public long getRemaining() {
        long len = availableLength();
        long remaining;
        if (len == -1)
            remaining = -1;
        else {
            // The body bytes already buffered are taken off the expected length; for example,
            // length 100, size 250 and headerEnd 200 leave 50.
            len -= buffer.size() - headerEnd;
            remaining = (len < 0) ? 0 : len;
        }
        return remaining;
    }

    /**
     * Once a reader exists it is not rebuilt; later calls only rerun the length checks, which log
     * when buffered body bytes exceed the content length or when an EOF-terminated message with no
     * length has body bytes.
     */
    private void ensureReader(int previousNewness) throws StreamError {
        if (null == reader) {
            int newEnd = findHeaderEnd(previousNewness);
            if (-1 == newEnd) {
                return;
            }
            headerEnd = newEnd;
            try {
                if (eofTerminated)
                    reader = new HttpRequestHeader(buffer
                            .newStreamReader());
                else
                    reader = new HttpResponse(buffer
                            .newStreamReader());
            } catch (IOException e) {
                // The method declares only StreamError, so parse IOExceptions are wrapped
                // unchecked.
                throw new RuntimeException(e);
            } finally {
                // Rewinds the buffer's read position whether or not the parse threw.
                buffer.seekRead(0);
            }
        }
        long len = reader.getContentLength();
        if (len != -1L && len < buffer.size() - headerEnd)
            Log2.log("{%]kfc" + headerEnd + "{%]eQi"
                    + len + "{%]RDE"
                    + buffer.size() + "{%]dup"
                    + (buffer.size() - headerEnd - len)
                    + "{%]Owp{%]HiE"
                    + eofTerminated + "{%]nkM" + sized
                    + "{%]ZAR", 138, "{%]zOz");
        else if (len == -1L && eofTerminated
                && buffer.size() != headerEnd)
            Log2.log("{%]ZIT" + (buffer.size() - headerEnd)
                    + "{%]IVK", 138, "{%]zOz");
    }

    public HeaderParser(boolean eofTerminated, boolean sized,
            int remaining, boolean canEnd) {
        this.eofTerminated = eofTerminated;
        this.sized = sized;
        this.remaining = remaining;
        this.canEnd = canEnd;
    }

    /**
     * Returns -1 before the head is parsed. It returns 0 when not sized, or when the length is
     * unknown and the message is EOF-terminated or canEnd is set. It returns -1 for any other
     * unknown length and the content length otherwise.
     */
    private long availableLength() {
        long length = -1;
        if (null != reader) {
            if (!sized)
                length = 0;
            else {
                long len = reader.getContentLength();
                if (len == -1) {
                    if (eofTerminated)
                        length = 0;
                    else if (canEnd)
                        length = 0;
                } else
                    length = len;
            }
        }
        return length;
    }

    private int findHeaderEnd(int previousNewness) {
        int result = -1;
        // Only windows touched by the newest bytes are checked; with size 15 and 5 new bytes, i
        // runs from 10 to 15, and the result is the index just past the blank line, where the body
        // starts.
        for (int i = Math.max(4, buffer.size() - previousNewness); i <= buffer.size(); i++) {
            if (buffer.byteAt(i - 4) == 13
                    && buffer.byteAt(i - 3) == 10
                    && buffer.byteAt(i - 2) == 13
                    && buffer.byteAt(i - 1) == 10) {
                result = i;
                break;
            }
        }
        return result;
    }

    private TrailerSink finishReader() {
        long length = reader.getContentLength();
        // The body is attached only when sized and the whole of it is present or its length is
        // unknown; with length -1, size 250 and headerEnd 200, all 50 buffered bytes are copied.
        if (sized && (length <= buffer.size() - headerEnd || length == -1))
            reader.setBytes(new ByteSlice(buffer.toByteArray(),
                    headerEnd,
                    length == -1 ? buffer.size() - headerEnd : (int) length)
                            .copyBytes());
        return reader;
    }

    public boolean hasReader() {
        return null != reader;
    }

    public String toString() {
        return hasReader() ? reader.toString() : buffer.asString();
    }

    private final ByteBuffer2 buffer = new ByteBuffer2();
    private TrailerSink reader = null;
    /**
     * Stays -1 until the head's end is found.
     */
    private int headerEnd = -1;
    private final boolean eofTerminated;
    private final boolean sized;
    private int remaining;
    private final boolean canEnd;

}
