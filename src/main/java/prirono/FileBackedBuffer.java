/*
 * Session holding an AtomicFileWriter with its data and index files; it passes null and 2000 to
 * AbstractBoundSession and adds no behavior of its own.
 */
package prirono;

import java.io.File;

public final class FileBackedBuffer extends AbstractBoundSession
{
    private File indexFile;
    private File dataFile;
    final AtomicFileWriter writer;

    FileBackedBuffer(AtomicFileWriter writer, File dataFile, File indexFile)
    {
        super(null, 2000);

        this.writer = writer;
        this.dataFile = dataFile;
        this.indexFile = indexFile;
    }
}
