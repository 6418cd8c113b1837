package prirono;

import prirono.platform.LogBootstrap;

/**
 * Task that starts and stops a warning loop depending on the platform's network state and the
 * size of the event queue.
 */
public class DatabaseWarningTask implements Runnable {
  SchedulingHost warning;
  final Application owner;

  DatabaseWarningTask(Application owner) {
    this.owner = owner;
    warning = null;
  }

  @Override
  public void run() {
    // A warning is needed only when events are queued and the network is offline.
    boolean needWarning = (Application.eventQueueOf(owner).get() > 0)
        && LogBootstrap.getPlatform().isOffline();
    // Acts only when the need changes, so repeated runs never create a second scheduler or shut
    // one down twice.
    if (needWarning != (warning == null ? false : true)) {
      if (warning != null) {
        warning.shutdown();
        warning = null;
      } else {
        warning = owner.getExecutor().getScope().newScheduler();
        warning.scheduleWindow(owner.getExecutor().getAddress().withProtocol("warning")
            .withProtocol("ipdatabaseneeded"), 0L, 1L);
      }
    }
  }
}
