/*
 * Appends the input to the output behind a 14-byte header: gzipped when compression is 1, copied
 * raw when it is 0, and for any other code logged, copied raw and labelled 0.
 */
package prirono;

import java.io.IOException;
import prirono.util.ByteBuffer2;
import prirono.util.ByteUtils;

public final class StreamCopier {
    public static void copyStream(ByteBuffer2 out, ByteBuffer2 in, byte compression) {
        int start = out.size();

        try {
            // Reserves the header space first, so the header can be written over it once the
            // length is known.
            out.advance2(14);
            if (compression == 1) {
                ByteUtils.gzipTo(in, out);
            } else if (compression == 0) {
                in.copyTo(out);
            } else {
                Log2.log((Object)("{%]Ok/" + compression + "{%]4ie"), 5, "{%]kJ5");
                in.copyTo(out);
                compression = 0;
            }

            // The length includes the header: 100 raw bytes give 114.
            PacketHeader.writeHeader(out, start, out.size() - start, (byte)0, compression);
        } catch (IOException e) {
            Assert.checkWithMessage(false, "{%]X1x\n" + e);
        }

    }
}
