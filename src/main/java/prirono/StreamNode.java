/*
 * Socket endpoint that exposes a ResolvableNode through getNode and accepts a DataListener through
 * attach.
 */
package prirono;

public abstract interface StreamNode extends SocketEndpoint
{
  public abstract ResolvableNode getNode();

  public abstract void attach(DataListener listener);
}
