package prirono;

public class NullConnectionFactory
  implements ConnectionFactory2
{
  NullConnectionFactory() {}

  /**
   * Both methods always return null, so callers get no request or transfer from this factory.
   */
  @Override
  public AbstractRequest createPrimary(Controller owner, StreamProfile profile, Site hop, ParentRef refParent)
  {
    return null;
  }

  @Override
  public AbstractTransfer createSecondary(Controller owner, StreamProfile profile, Site hop, ParentRef refParent)
  {
    return null;
  }
}
