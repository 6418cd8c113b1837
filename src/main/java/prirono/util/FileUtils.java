/*
 * Static file and stream helpers. They read a whole file or stream into an OctoBuffer, write bytes
 * or text to a file (deleting the file if writing or closing fails), fill a buffer from a
 * RandomAccessFile until it is full or the file ends, and close streams without throwing.
 */
package prirono.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public final class FileUtils {

    public static int readFully(final RandomAccessFile file, final byte[] buffer) throws IOException {
        // Loops because one read may return fewer bytes than asked. The result is below
        // buffer.length only at end of file, and an empty buffer returns 0 without any read.
        int len = 0;
        while (len < buffer.length) {
            final int rLen = file.read(buffer, len, buffer.length - len);
            if (rLen < 0) {
                break;
            }
            len += rLen;
        }
        return len;
    }

    public static OctoBuffer readFile(final File file, final int maxLength) throws IOException {
        final FileInputStream dataIn = new FileInputStream(file);
        try {
            return readStream(dataIn, maxLength);
        } finally {
            // Runs even when reading throws, so the file handle is not left open.
            closeQuietly(dataIn);
        }
    }

    public static void writeFile(final byte[] bytes, final File file) throws IOException {
        writeFile(bytes, 0, bytes.length, file);
    }

    public static void writeFile(final byte[] bytes, final int off, final int length, final File file) throws IOException {
        final FileOutputStream dataOut = new FileOutputStream(file);
        try {
            dataOut.write(bytes, off, length);
        } catch (final Throwable t) {
            try {
                dataOut.close();
            } finally {
                file.delete();
            }
            throw t;
        }
        try {
            dataOut.close();
        } catch (final Throwable t) {
            file.delete();
            throw t;
        }
    }

    public static void writeFile(final String text, final File file) throws IOException {
        writeFile(StringCodec.encode(text), file);
    }

    public static OctoBuffer readStream(final AbstractInputStream dataIn, final int maxLength) throws IOException {
        // The cast makes the call resolve to the InputStream overload instead of recursing into
        // this one.
        return readStream((InputStream) dataIn, maxLength);
    }

    public static OctoBuffer readStream(final InputStream dataIn, final int maxLength) throws IOException {
        // The starting capacity is available() limited to maxLength but never below 256. So
        // available 0 gives 256, available 50000 with maxLength 10000 gives 10000, and any
        // maxLength under 256 still gives 256.
        final OctoBuffer buffer = new OctoBuffer(MathUtils.clamp(256, dataIn.available(), maxLength));
        buffer.fillFrom(dataIn, maxLength, true);
        return buffer;
    }

    public static void closeQuietly(final RandomAccessFile file) {
        if (file != null) {
            try {
                file.close();
            } catch (final IOException e) {
                // ignore
            }
        }
    }

    /**
     * Returns false only when close threw; a null stream counts as success.
     */
    public static boolean closeQuietly(final InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (final IOException e) {
                return false;
            }
        }
        return true;
    }

}
