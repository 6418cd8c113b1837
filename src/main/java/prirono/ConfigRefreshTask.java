package prirono;

/**
 * Runs when the stream session's state changes. A proxy setting that differs from the manager's
 * current one replaces it, and the manager reconnects with it.
 */
public class ConfigRefreshTask implements Runnable {
    final ReconnectManager owner;

    @Override
    public void run() {
        ProxyConfig proxy = ReconnectManager.getContext(owner).getState().config;
        if (proxy != null && !proxy.equals(ReconnectManager.getCurrent(owner))) {
            ReconnectManager.setCurrent(owner, proxy);
            ReconnectManager.reconnect(owner);
        }
    }

    ConfigRefreshTask(ReconnectManager owner) {
        this.owner = owner;
    }
}
