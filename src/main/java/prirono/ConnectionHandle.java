/*
 * A connection endpoint that writes PacketBuffers, with or without flags, and reports readiness
 * and its source address.
 */
package prirono;

import java.io.IOException;

public interface ConnectionHandle extends Closeable, DataSource {
    @Override
    void close();

    void write(PacketBuffer buffer) throws IOException;

    void writeWithFlags(PacketBuffer buffer, int flags) throws IOException;

    void setState(boolean enabled, int value);

    HostPort2 getSource();

    @Override
    boolean isReady();

    void flush();
}
