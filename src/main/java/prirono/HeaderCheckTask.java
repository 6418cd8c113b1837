package prirono;

public class HeaderCheckTask
  implements Runnable
{
  final HeaderRequest owner;
  private final SettingsRequest request;

  @Override
  public void run()
  {
    // Examines the HeaderRequest owner's headers against this request's settings.
    HeaderInspector.examineHeadersOf(HeaderRequest.getOwner(this.owner), this.request.getSettings());
  }

  HeaderCheckTask(HeaderRequest owner, SettingsRequest request)
  {
    this.owner = owner;
    this.request = request;
  }
}
