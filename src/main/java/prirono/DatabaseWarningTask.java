package prirono;

/**
 * Task that starts and stops a warning loop depending on NetworkStatus and the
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
    boolean needWarning = (Application.getEventQueue(owner).size() > 0)
        && !NetworkStatus.isOnline();
    // Acts only when the need changes, so repeated runs never create a second scheduler or shut
    // one down twice.
    if (needWarning != (warning == null ? false : true)) {
      if (warning != null) {
        warning.shutdown();
        warning = null;
      } else {
        warning = Application.getExecutor(owner).getScope().newScheduler();
        warning.scheduleWindow(Application.getExecutor(owner).getConfig().getSetting("warning")
            .getSetting("ipdatabaseneeded"), 0L, 1L);
      }
    }
  }
}
