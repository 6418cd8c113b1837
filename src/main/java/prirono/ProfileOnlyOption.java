/*
 * BooleanFlagOption built with a null third argument, enabled exactly for nodes that are HttpRoute
 * instances, whatever its name or bit.
 */
package prirono;

public class ProfileOnlyOption extends BooleanFlagOption
{
  ProfileOnlyOption(String name, int bit)
  {
    super(name, bit, null);
  }

  @Override
  public boolean isEnabled(Node node) {
    // Applies only to HttpRoute nodes.
    return (node instanceof HttpRoute);
  }
}
