/*
 * Declares the operations of a connection built on Connector: reading through a ByteSource,
 * writing from an OctoBuffer, setting attributes by kind, connecting to and reporting a HostPort2
 * endpoint, flushing, and a readiness check. The I/O methods may throw IOException.
 */
package prirono;

import java.io.IOException;
import prirono.util.ByteSource;
import prirono.util.OctoBuffer;

public interface Connection extends Connector
{
 public int read(ByteSource source)
  throws IOException;

 public int write(OctoBuffer source,int sink)
  throws IOException;

 public Object setAttribute(int kind,Object value);

 public HostPort2 getEndpoint();

 public boolean connect2(HostPort2 address)
  throws IOException;

 public void flush()
  throws IOException;

 public boolean isReady()
  throws IOException;
}
