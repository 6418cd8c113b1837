package prirono;

import java.io.IOException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Set;
import prirono.collection.util.CircularBuffer;
import prirono.collection.util.ObjectCollection;

/**
 * Relay over a java.nio Selector. openStream blocks in select() and returns the attachments of the
 * keys that became ready.
 */
public final class NioSelector extends AbstractRelay {
    private boolean closed= false;
    private boolean selecting= false;
    final Selector selector;

    private ObjectCollection collectSelectedKeys()
        throws IOException
    {
        Set<SelectionKey> keys= selector.selectedKeys();

        if (keys == null) {
            Log2.logAt("{%]Crt", 138, "{%]Dos");
            throw new IOException("Selected keys are null");
        }

        Object[] inputs= keys.toArray();
        for (int i= 0; i < inputs.length; i++) {
            inputs[i]= ((SelectionKey)(inputs[i])).attachment();
        }
    
        // The Selector never removes keys from its selected set by itself. Without this clear, the
        // same attachments would come back again after every later select.
        keys.clear();
        return new CircularBuffer(inputs, false);
    }

    @Override
    public ObjectCollection openStream(long arg)
        throws IOException
    {
        try {
            if (closed) {
                throw new ClosedException();
            }
            // Tells close() that select() may be blocked, so it wakes the selector before closing
            // it.
            selecting= true;
            try {
                selector.select(arg);
            } finally {
                selecting= false;
            }
            // close() may have run while select() was blocked, so a closed selector is not read.
            if (closed) {
                throw new ClosedException();
            } else {
                return collectSelectedKeys();
            }
        } catch (IOException ex) {
            // Any I/O failure closes the selector for good before the exception is passed on.
            close();
            throw ex;
        } catch (ClosedSelectorException e2) {
            close();
            throw new ClosedException();
        }
    }

    NioSelector(StreamFactory provider, Selector selector) {
        super(provider);   
        this.selector= selector;
    }

    @Override
    public void close() {
        try {
            if (!closed) {
                closed= true;
                if (selecting) {
                    selector.wakeup();
                }
                selector.close();
            }
        } catch (IOException ex) {
            Log2.logAtWith("{%]24u" + ex, null, 138, "{%]Dos");
        }
    }

    @Override
    public AbstractRelay duplicate() {
        if (!closed) {
            selector.wakeup();
        }
        return this;
    }
}
