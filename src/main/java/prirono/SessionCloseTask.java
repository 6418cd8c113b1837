/*
 * On status 40001 the response is stored as a ProxyConfig2 stamped with the context's current
 * time, and the probe tries state 40001.
 */
package prirono;

/**
 * Task run when a connection probe has a response; logs it, records a
 * successful result and updates the probe state.
 */
public class SessionCloseTask implements Runnable {
  final ProbeConnectTask session;
  private final HostPort2 key;
  private final TestHttp response;

  SessionCloseTask(ProbeConnectTask pcc, HostPort2 k, TestHttp response) {
    this.session = pcc;
    this.key = k;
    this.response = response;
  }

  @Override
  public void run() {
    // The full status is logged only when isSupportedNow; otherwise only a 40105 status gets a log
    // line.
    if (ProbeConnectTask.isSupportedNow())
      Log2.log("{%]nGO" + key + "{%]xHa" + StatusCodes.describeStatus(response), 15, "{%]GwB");
    else if (response.getStatus() == 40105)
      Log2.log("{%]nGO" + key + "{%]fYx", 10, "{%]GwB");

    if (response.getStatus() == 40001) {
      ProbeConnectTask.setConnection(session, new ProxyConfig2(key, ProbeConnectTask.getContext(session).currentTime(), response.getNode(),
          response.isDone(), response.isActive()));
      ProbeConnectTask.tryState(session, 40001);
    }
    // Each response uses one attempt whatever its status; when the count reaches zero the probe
    // tries state 40003.
    int p = ProbeConnectTask.getAttempts(session) - 1;
    ProbeConnectTask.setAttempts(session, p);
    if (p == 0)
      ProbeConnectTask.tryState(session, 40003);
  }
}
