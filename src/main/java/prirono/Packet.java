/*
 * Defines a log packet that serializes with a time offset and exposes its flags.
 */
package prirono;

public interface Packet {
    int writeTo(prirono.util.ByteBuffer2 octoBuffer, long timeOffset);

    short getPriority();

    int getHeaderFlags();
}
