package prirono;

import prirono.util.ValueParser;
import prirono.util.xml.XmlElement2;

public final class BufferSizes {
    /**
     * Returns [send, receive] sizes. Mode 1 defaults to 64 KiB send and 128 KiB receive; other
     * modes use 5 MiB each.
     */
    public static int[] readBufferSizes(int mode, XmlElement2 settings) {
        int[] sizes = new int[]{ValueParser.getIntLogged(settings, "UdpSendBuffer", -1), ValueParser.getIntLogged(settings, "UdpRecvBuffer", -1)};


        // -1 means not configured: fall back to mode-specific defaults
        if (mode == 1) {
            if (sizes[0] == -1) {
                sizes[0] = 65536;
            }
            if (sizes[1] == -1) {
                sizes[1] = 131072;
            }

        } else {
            if (sizes[0] == -1) {
                sizes[0] = 5242880;
            }

            if (sizes[1] == -1) {
                sizes[1] = 5242880;
            }
        }
        return sizes;
    }
}
