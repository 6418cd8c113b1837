/*
 * Runnable that passes the owner reached through the HeaderReceiver2, together with the
 * SessionTask3's result, to TestHttp.examineHeadersOf.
 */
package prirono;

public class HeaderCheckTask
  implements Runnable
{
  final HeaderReceiver2 owner;
  private final SessionTask3 request;

  @Override
  public void run()
  {
    TestHttp.examineHeadersOf(HeaderReceiver2.getOwner(this.owner), this.request.getResult());
  }

  HeaderCheckTask(HeaderReceiver2 owner, SessionTask3 request)
  {
    this.owner = owner;
    this.request = request;
  }
}
