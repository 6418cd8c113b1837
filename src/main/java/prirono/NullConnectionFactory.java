/*
 * ConnectionFactory2 whose two methods ignore every argument and return null, producing neither a
 * primary request nor a secondary transfer.
 */
package prirono;

public class NullConnectionFactory
  implements ConnectionFactory2
{
  NullConnectionFactory() {}

  @Override
  public AbstractRequest createPrimary(ConnectionContext owner, HttpRoute profile, ConnectOptions hop, HttpRequestHeader refParent)
  {
    return null;
  }

  @Override
  public AbstractTransfer createSecondary(ConnectionContext owner, HttpRoute profile, ConnectOptions hop, HttpRequestHeader refParent)
  {
    return null;
  }
}
