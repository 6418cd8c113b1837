package prirono;

import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;

public abstract class TrailerSink {
    /**
     * Null when there is no body; the copy constructor shares it by reference.
     */
    protected prirono.util.ByteStream body = null;
    /**
     * Keyed by CaseInsensitiveName, so names compare without case; repeated headers read from a
     * stream are merged into one comma separated value.
     */
    protected final prirono.collection.util.HashArrayMap headers;
    protected final prirono.collection.util.HashArrayMap pragmas;

    public abstract String onStart();

    protected abstract void writeStartLine(prirono.util.TextAppender builder);

    public abstract boolean describeSlots();

    public final void setHeaderValue(String name, String value) {
        if (name == null || value == null) {
            Assert.checkWithMessage(false, "{%]F17");
        }
        pragmas.put(name.trim(), value.trim());
    }

    /**
     * The body is shared by reference with other, not duplicated.
     */
    protected TrailerSink(TrailerSink other) {
        this.headers = new prirono.collection.util.HashArrayMap(other.headers);
        this.pragmas = new prirono.collection.util.HashArrayMap(other.pragmas);
        this.body = other.body;
    }

    protected TrailerSink() {
        this.headers = new prirono.collection.util.HashArrayMap(7);
        this.pragmas = new prirono.collection.util.HashArrayMap(7);
    }

    /**
     * Parses header lines only, with no start line, numbering them from 1; a stream or parse error
     * is logged and swallowed, keeping whatever headers were added before it.
     */
    public final void readFrom(prirono.util.ByteSource byteSource) {
        prirono.util.TextBuilder buffer = new prirono.util.TextBuilder(64);
        try {
            readHeaders(byteSource.openStream(), buffer, 1);
        } catch (StreamError | IOException error) {
            Log2.log((Object) "{%]eio", 12, "{%]71t");
        }
    }

    /**
     * The loop ends at a line of at most two characters, so a bare CRLF or LF terminates the
     * headers. Each pass reads the following line ahead to see whether it continues the current
     * one.
     */
    private void readHeaders(prirono.util.AbstractInputStream input, prirono.util.TextBuilder buffer, int lineNumber) throws StreamError, IOException {
        boolean malformed = false;
        String readLine = readLine(input, buffer);
        while (readLine.length() > 2) {
            String readLine2 = readLine(input, buffer);
            // a line starting with a space or a tab continues the previous header
            while (true) {
                // readLine returns only after reading a newline, so every line has a character at
                // index 0.
                if (readLine2.charAt(0) != ' ' && readLine2.charAt(0) != '\t') {
                    break;
                }
                // Joined pieces are trimmed and separated by one space, which also drops the line
                // ending.
                readLine = readLine.trim() + " " + readLine2.trim();
                readLine2 = readLine(input, buffer);
            }
            // 58 is the colon; a line without one is logged, skipped and marks the block
            // malformed, and the whole message is logged once after the last line.
            int indexOf = readLine.indexOf(58);
            if (indexOf < 0) {
                malformed = true;
                Log2.log((Object) ("{%]HGP" + lineNumber + "{%]Zce" + readLine), 12, "{%]71t");
            } else {
                addHeader(readLine.substring(0, indexOf).trim(), readLine.substring(indexOf + 1).trim());
            }
            int nextLine = lineNumber + 1;
            // The check uses the number before incrementing, so the line numbered 129 is still
            // added before StreamError is thrown.
            if (lineNumber > 128) {
                throw new StreamError("Too many lines in the http header.");
            }
            readLine = readLine2;
            lineNumber = nextLine;
        }
        if (malformed) {
            Log2.log((Object) ("{%]rhk\n" + this), 12, "{%]71t");
        }
    }

    /**
     * Skips blank lines, returns the start line with its line ending, then reads the headers
     * numbered from 2.
     */
    protected final String readFirstLine(prirono.util.AbstractInputStream input) throws StreamError, EOFException, IOException {
        prirono.util.TextBuilder buffer = new prirono.util.TextBuilder(64);
        String readLine;
        do {
            readLine = readLine(input, buffer);
        } while (readLine.trim().isEmpty());
        readHeaders(input, buffer, 2);
        return readLine;
    }

    /**
     * Reads byte by byte, turning each byte into one char without charset decoding, and returns
     * the line including its newline (10). End of stream throws StreamError. The length test runs
     * after each append, so a line may hold 8193 characters, the last being the newline, before
     * the limit throws.
     */
    protected static String readLine(prirono.util.AbstractInputStream input, prirono.util.TextBuilder buffer) throws StreamError, IOException {
        buffer.clear();
        do {
            int read = input.read();
            if (read < 0) {
                if (buffer.length() == 0) {
                    Log2.log((Object) "{%]kv+", 12, "{%]71t");
                } else {
                    Log2.log((Object) ("{%]hVC" + buffer.length() + "{%]DHy\n" + buffer.toString() + "{%]ZBl"), 138, "{%]71t");
                }
                throw new StreamError("EOF reached: not a full http line.");
            }
            buffer.appendChar2((char) read);
            if (read == 10) {
                return buffer.toString();
            }
        } while (buffer.length() <= 8192);
        throw new StreamError("Http line is longer than allowed: " + buffer.toString());
    }

    public final void addHeader(String name, String value) {
        prirono.collection.util.HashArrayMap map;
        String trim = name.trim();
        if (trim.equalsIgnoreCase("Pragma")) {
            parseHeaderLine(value);
        } else if (trim.equalsIgnoreCase("Host")) {
            setHost(value);
        } else {
            CaseInsensitiveName key = new CaseInsensitiveName(trim);
            String existing = (String) headers.lookup(key);
            if (existing == null) {
                map = headers;
                value = value.trim();
            } else {
                map = headers;
                value = existing + "," + value.trim();
            }
            map.put(key, value);
        }
    }

    public final void setHeader(String key, String value) {
        Assert.checkQuiet(key != null && value != null);
        String trim = key.trim();
        if (trim.equalsIgnoreCase("Pragma")) {
            parseHeaderLine(value);
        } else {
            headers.put(new CaseInsensitiveName(trim), value.trim());
        }
    }

    public final void setHost(String host) {
        headers.put(new CaseInsensitiveName("Host"), host.trim());
    }

    /**
     * Clears only the body; a Content-Length set by setBody stays in headers.
     */
    public final void getStatus() {
        body = null;
    }

    /**
     * Stores the value formatted by HttpUtil.formatTime as the Date header.
     */
    public final void pause(long seconds) {
        setHeader("Date", HttpUtil.formatTime(seconds));
    }

    public final boolean hasBody() {
        return body != null;
    }

    /**
     * A null value removes the header instead of storing it.
     */
    public final void putHeader(String name, String value) {
        if (value == null) {
            takeHeader(name);
        } else {
            setHeader(name, value);
        }
    }

    public final void setHeaderLong(String name, long value) {
        setHeader(name, Long.toString(value));
    }

    public final String getHeader(String name) {
        String trim = name.trim();
        return trim.equalsIgnoreCase("Pragma") ? onStop() : (String) headers.lookup(new CaseInsensitiveName(trim));
    }

    public final boolean hasHeader(String name) {
        return headers.contains(new CaseInsensitiveName(name.trim()));
    }

    public final String takeHeader(String name) {
        String trim = name.trim();
        return trim.equalsIgnoreCase("Pragma") ? onClose() : (String) headers.remove(new CaseInsensitiveName(trim));
    }

    public final String onClose() {
        String onStop = onStop();
        pragmas.clear();
        return onStop;
    }

    public final String onStop() {
        prirono.util.TextBuilder sb = new prirono.util.TextBuilder(pragmas.size() * 15);
        prirono.collection.util.BidirectionalCursor cursor = pragmas.copyIterator();
        while (cursor.hasNext()) {
            String str = (String) cursor.next();
            String str2 = (String) cursor.currentValue();
            if (str2 != null) {
                sb.appendText(str).appendChar2('=').appendText(str2);
            } else {
                sb.appendString(str);
            }
            if (cursor.hasNext()) {
                sb.appendString(", ");
            }
        }
        return sb.toString();
    }

    public final void setContextName(String value) {
        pragmas.put(value.trim(), null);
    }

    public final void parseHeaderLine(String str) {
        int i = 0;
        while (i < str.length()) {
            int indexOf = str.indexOf(44, i);
            if (indexOf < 0) {
                indexOf = str.length();
            }
            int indexOf2 = str.indexOf(61, i);
            if (indexOf2 < 0 || indexOf < indexOf2) {
                setContextName(str.substring(i, indexOf));
                i = indexOf + 1;
            } else {
                // a quoted value may contain commas
                int indexOf3 = str.indexOf(34, indexOf2);
                if (indexOf3 >= 0 && indexOf3 < indexOf) {
                    int indexOf4 = str.indexOf(34, indexOf3 + 1);
                    if (indexOf4 >= 0) {
                        indexOf = str.indexOf(44, indexOf4 + 1);
                        if (indexOf < 0) {
                            indexOf = str.length();
                        }
                    }
                }
                setHeaderValue(str.substring(i, indexOf2), str.substring(indexOf2 + 1, indexOf));
                i = indexOf + 1;
            }
        }
    }

    /**
     * Returns the body size reported by describe, or 0 without a body.
     */
    public final int execute() {
        return body == null ? 0 : body.describe();
    }

    /**
     * Keeps Content-Length in step with the new body through waitFor.
     */
    public final void setBody(prirono.util.ByteStream bytes) {
        body = bytes;
        waitFor(bytes.describe());
    }

    public final void setBytes(byte[] bytes) {
        setBody(new prirono.util.OctoBuffer(bytes));
    }

    public final prirono.util.ByteSource current() {
        return body == null ? prirono.util.ByteStream.EMPTY : body.copy();
    }

    public final prirono.util.OctoBuffer currentContextName() {
        prirono.util.OctoBuffer buffer = new prirono.util.OctoBuffer((pragmas.size() * 20) + 120 + (headers.size() * 30) + execute());
        writeTo(buffer);
        return buffer;
    }

    public final void setContentType(String value) {
        if (value == null) {
            takeHeader("Content-Type");
        } else {
            setHeader("Content-Type", value);
        }
    }

    public final String getContext() {
        return getHeader("Content-Type");
    }

    public final String bodyText() {
        return body == null ? "" : body.toText();
    }

    /**
     * Returns a character decoder over the body. gzip and x-gzip bodies are decompressed first,
     * identity or no Content-Encoding leaves them as they are, and any other encoding throws
     * ParseException2. A ';' (59) in Content-Type passes that header to decoderFor to pick the
     * charset, an unknown one throwing ParseException2; otherwise decoderFor is given only the
     * bytes.
     */
    public final prirono.util.Decoder getFullName() throws prirono.util.ParseException2 {
        prirono.util.Decoder cs;
        if (body == null) {
            cs = prirono.util.StringCharReader.EMPTY;
        } else {
            prirono.util.ByteSource copy = body.copy();
            String header = getHeader("Content-Encoding");
            if (header != null) {
                if (header.equalsIgnoreCase("gzip") || header.equalsIgnoreCase("x-gzip")) {
                    try {
                        copy = prirono.util.FileUtils.readStream(prirono.util.DelegatingInputStream.wrap(new GZIPInputStream(copy.openStream())), 10485760);
                    } catch (IOException e) {
                        throw new prirono.util.ParseException2("Cannot unzip body: " + e.getMessage());
                    }
                } else if (!header.equalsIgnoreCase("identity")) {
                    throw new prirono.util.ParseException2("Unknown Content-Encoding: " + header);
                }
            }
            String context = getContext();
            if (context == null || context.indexOf(59) < 0) {
                cs = prirono.util.CharDecoder.decoderFor(copy);
            } else {
                try {
                    cs = prirono.util.CharDecoder.decoderFor(context, copy);
                } catch (UnsupportedEncodingException e2) {
                    throw new prirono.util.ParseException2("Unknown charset in content-type: " + context);
                }
            }
        }
        return cs;
    }

    /**
     * Returns the parsed Date header, or null when it is missing or unparsable.
     */
    public final prirono.util.DateTimeBase start() {
        prirono.util.DateTimeBase date = null;
        String header = getHeader("Date");
        if (header != null) {
            try {
                date = HttpUtil.parseDate(header);
            } catch (prirono.util.ParseException2 e) {
                // an unparsable date is treated as missing
            }
        }
        return date;
    }

    /**
     * Parses Content-Length, returning -1 when it is unusable. A repeated header arrives merged as
     * '10,10' and yields 10 with a log entry, while '10,12' or any unparsable piece yields -1.
     * Without the header, an RTSP/ version means a length of 0 and anything else -1.
     */
    public final long getContentLength() {
        String header = getHeader("Content-Length");
        if (header != null) {
            try {
                return prirono.util.ValueParser.parseLong(header);
            } catch (prirono.util.ParseException2 e) {
                prirono.util.ParseException2 failure = e;
                // a repeated header arrives as a comma separated list
                if (header.indexOf(44) >= 0) {
                    String[] split = prirono.util.PropertyDump.split(header, ',', false);
                    if (split.length > 0) {
                        long j = 0;
                        try {
                            j = prirono.util.ValueParser.parseLong(split[0]);
                            for (int i = 1; i < split.length; i++) {
                                if (j != prirono.util.ValueParser.parseLong(split[i])) {
                                    Log2.log((Object) ("{%]FZg" + header + "{%]1qR\n" + this), 5, "{%]71t");
                                    return -1;
                                }
                            }
                            Log2.log((Object) ("{%]FZg" + header + "{%]q0t\n" + this), 12, "{%]71t");
                            return j;
                        } catch (prirono.util.ParseException2 e2) {
                            failure = e2;
                        }
                    }
                }
                Log2.logAt(failure, "{%]FZg" + header + "{%]hDs\n" + this, 5, "{%]71t");
                return -1;
            }
        } else {
            return (onStart() == null || !onStart().startsWith("RTSP/")) ? -1 : 0;
        }
    }

    /**
     * A negative length removes Content-Length instead of writing it.
     */
    public final void waitFor(long j) {
        if (j < 0) {
            takeHeader("Content-Length");
        } else {
            setHeader("Content-Length", String.valueOf(j));
        }
    }

    /**
     * Only an exact, case-insensitive 'chunked' counts, so 'gzip, chunked' returns false.
     */
    public final boolean isChunked() {
        String header = getHeader("Transfer-Encoding");
        return header != null && header.equalsIgnoreCase("chunked");
    }

    /**
     * A close token in Connection or Proxy-Connection wins. A keep-alive in Connection returns
     * true, but one only in Proxy-Connection falls through to the version check, where any
     * non-null version other than HTTP/1.0 keeps the connection.
     */
    public final boolean isKeepAlive() {
        Boolean parseConnectionValue = parseConnectionValue(getHeader("Connection"));
        Boolean parseConnectionValue2 = parseConnectionValue(getHeader("Proxy-Connection"));
        if (parseConnectionValue == Boolean.FALSE || parseConnectionValue2 == Boolean.FALSE) {
            return false;
        }
        if (parseConnectionValue == Boolean.TRUE) {
            return true;
        }
        String version = onStart();
        return version != null && !version.equalsIgnoreCase("HTTP/1.0");
    }

    /**
     * The first recognised token decides, so 'keep-alive, close' gives TRUE; null means the header
     * is absent or holds neither token.
     */
    private static Boolean parseConnectionValue(String str) {
        if (str != null) {
            for (String str2 : prirono.util.PropertyDump.split(str, ',', false)) {
                String trim = str2.trim();
                if (trim.equalsIgnoreCase("close")) {
                    return Boolean.FALSE;
                }
                if (trim.equalsIgnoreCase("keep-alive")) {
                    return Boolean.TRUE;
                }
            }
        }
        return null;
    }

    /**
     * Serializes the headers only; the body is never included.
     */
    public final prirono.util.OctoBuffer headerBuffer() {
        prirono.util.OctoBuffer buffer = new prirono.util.OctoBuffer((pragmas.size() * 20) + 120 + (headers.size() * 30));
        writeHeaders(new prirono.util.Utf8TextBuilder(buffer));
        return buffer;
    }

    /**
     * Writes the headers and, when body.hasMore() is false, the body. A chunked message is sent as
     * one chunk plus the closing zero chunk: a 26-byte body becomes '1a', CRLF, the bytes, CRLF,
     * '0', CRLF, CRLF.
     */
    public final void writeTo(prirono.util.OctoBuffer buffer) {
        writeHeaders(new prirono.util.Utf8TextBuilder(buffer));
        if (body != null && !body.hasMore()) {
            if (isChunked()) {
                buffer.writeString(Integer.toHexString(body.describe()));
                buffer.writeCrLf();
                buffer.appendAll(body.copy());
                buffer.writeCrLf();
                buffer.writeString("0");
                buffer.writeCrLf();
                buffer.writeCrLf();
                return;
            }
            buffer.appendAll(body.copy());
        }
    }

    /**
     * Builds the Content-Length line for writeHeaders: omitted for chunked messages, derived from
     * the body when no header exists, and dropped with a log entry when the header is not a
     * non-negative number.
     */
    protected final String getContextName() {
        if (isChunked()) {
            return "";
        }
        String header = getHeader("Content-Length");
        if (header == null && body == null) {
            return "";
        }
        if (header == null) {
            return "Content-Length: " + body.describe() + "\r\n";
        }
        long length;
        try {
            length = Long.parseLong(header);
        } catch (NumberFormatException e) {
            Log2.log((Object) ("{%]m0Q" + header + "{%]cvn"), 12, "{%]71t");
            length = -1L;
        }
        if (length < 0L) {
            Log2.log((Object) "{%]8Yp", 15, "{%]71t");
            return "";
        }
        return "Content-Length: " + header + "\r\n";
    }

    protected final void writeHeaders(prirono.util.TextAppender builder) {
        writeStartLine(builder);
        prirono.collection.util.BidirectionalCursor cursor = headers.copyIterator();
        while (cursor.hasNext()) {
            String str = ((CaseInsensitiveName) cursor.next()).name;
            if (str.equalsIgnoreCase("Content-Length")) {
                builder.appendOrNull(getContextName());
            } else {
                String str2 = (String) cursor.currentValue();
                builder.appendOrNull(str).appendOrNull(": ").appendOrNull(str2).appendOrNull("\r\n");
            }
        }
        prirono.collection.util.BidirectionalCursor cursor2 = pragmas.copyIterator();
        while (cursor2.hasNext()) {
            String str3 = (String) cursor2.next();
            String str4 = (String) cursor2.currentValue();
            if (str4 != null) {
                builder.appendOrNull("Pragma: ").appendOrNull(str3).appendChar('=').appendOrNull(str4).appendOrNull("\r\n");
            } else {
                builder.appendOrNull("Pragma: ").appendOrNull(str3).appendOrNull("\r\n");
            }
        }
        builder.appendOrNull("\r\n");
    }

    @Override
    public final String toString() {
        // Shows the header block and only the size of the body, never its bytes.
        prirono.util.TextBuilder sb = new prirono.util.TextBuilder((pragmas.size() * 20) + 120 + (headers.size() * 30));
        writeHeaders(sb);
        if (execute() > 0) {
            sb.appendString("+ Data: " + execute() + " bytes.");
        }
        return sb.toString();
    }
}
