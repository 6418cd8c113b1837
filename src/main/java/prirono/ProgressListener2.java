/*
 * Forwards each progress value to the owner's proxy config when one is set, then schedules the
 * owner's timeout task 10000 ms later.
 */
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
    if (HttpConnector.proxyConfigOf(owner) != null)
      HttpConnector.proxyConfigOf(owner).onValue(state);
    owner.scheduler.postDelayed(10000L, HttpConnector.timeoutTaskOf(owner));
  }
}
