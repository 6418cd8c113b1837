/*
 * Keeps an XML configuration behind a monitor lock and a queue of tasks that is filled once, at
 * construction, and hands out detached sessions over connections. Without a target file the queue
 * holds one FileBackedBuffer with null paths. With a target file, a SaveConfigTask on a ".tmp"
 * sibling is queued first, then a FileBackedBuffer that is given both the temporary path and the
 * target path.
 */
package prirono;

import java.io.File;

import prirono.collection.util.CircularBuffer;
import prirono.util.xml.XmlElement2;

public final class AtomicFileWriter implements XmlRequestFactory {
    boolean done;
    final MonitorLock lock = MonitorLock.create(this);
    final CircularBuffer tasks = new CircularBuffer();
    XmlElement2 config;
    StubTransport pending;

    @Override
    public ManagedConnection3 createSession(Connection2 connection, Settings settings) {
        ManagedConnection session = new ManagedConnection(this, connection, settings);
        session.detach();
        return session;
    }

    @Override
    public XmlElement2 getXml() {
        synchronized (lock) {
            return config;
        }
    }

    public AtomicFileWriter(XmlElement2 initialConfig, File target_file) {
        config = initialConfig;
        this.pending = null;
        if (target_file == null) {
            tasks.add(new FileBackedBuffer(this, null, null));
        } else {
            // write to a temporary file first, then move it into place
            File tmp = new File(target_file.toString() + ".tmp");
            // Queue order matters here: the save task sits ahead of the buffer that uses the same
            // tmp path.
            tasks.add(new SaveConfigTask(this, tmp));
            tasks.add(new FileBackedBuffer(this, tmp, target_file));
        }
    }
}
