/*
 * Abstract relay over the StreamFactory it keeps for subclasses, which supply duplicate, close and
 * openStream from a byte offset. The final open method is openStream at offset zero, so subclasses
 * cannot change it.
 */
package prirono;

import java.io.IOException;
import prirono.collection.util.ObjectCollection;

/**
 * Base class for relays that open streams from a stream factory.
 */
public abstract class AbstractRelay extends Disposable implements Closeable {
  protected final StreamFactory factory;
  
  protected AbstractRelay(StreamFactory factory) {
    this.factory = factory;
  }
  
  public abstract AbstractRelay duplicate();
  
  public abstract ObjectCollection openStream(long offset) throws IOException;
  
  public final ObjectCollection open() throws IOException {
    return openStream(0L);
  }
  
  @Override
  public abstract void close();
  
  public final void attach(Connection2 next) {
  }
}
