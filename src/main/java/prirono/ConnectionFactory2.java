package prirono;

/**
 * Builds the primary request and secondary transfer for a route. DEFAULT is a NullConnectionFactory.
 */
public interface ConnectionFactory2
{
 public static ConnectionFactory2 DEFAULT = new NullConnectionFactory();

 public AbstractRequest createPrimary(ConnectionContext context,HttpRoute route,ConnectOptions options,HttpRequestHeader header);
 public AbstractTransfer createSecondary(ConnectionContext context,HttpRoute route,ConnectOptions options,HttpRequestHeader header);
}
