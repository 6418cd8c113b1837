package prirono;

/**
 * Callback for data requests.
 */
public class ProgressListener2 implements IntCallback {
  final HttpConnector owner;

  ProgressListener2(HttpConnector owner) {
    this.owner = owner;
  }

  @Override
  public void onValue(int state) {
    if (HttpConnector.getPeer(owner) != null)
      HttpConnector.getPeer(owner).onValue(state);
    // The timeout task is posted 10000 ms ahead on every call, even when there is no peer.
    owner.scheduler.postDelayed(10000L, HttpConnector.getTimeoutTask(owner));
  }
}
