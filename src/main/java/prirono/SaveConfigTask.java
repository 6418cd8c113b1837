package prirono;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the writer's current configuration to a file, as UTF-8 XML.
 */
public final class SaveConfigTask implements Runnable {
    final AtomicFileWriter writer;
    private final File file;

    SaveConfigTask(AtomicFileWriter writer, File file) {
        this.writer = writer;
        this.file = file;
    }

    @Override
    public void run() {
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(writer.getXml().toXmlString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log2.log((Object) ("Saving configuration to " + file + " failed: " + e), 10, "config");
        }
    }
}
