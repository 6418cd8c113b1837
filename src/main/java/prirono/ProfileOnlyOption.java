package prirono;

public class ProfileOnlyOption extends BooleanFlagOption
{
  ProfileOnlyOption(String name, int bit)
  {
    super(name, bit, null);
  }

  @Override
  public boolean isEnabled(TreeNode node) {
    // Applies only to StreamProfile nodes.
    return (node instanceof StreamProfile);
  }
}
