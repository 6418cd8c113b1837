package prirono;

/**
 * Runs when proxy detection is done and hands the detected configuration to the host session.
 */
public final class NotifyTask implements Runnable {
    final ThreadStarter starter;
    private final ProxyAwareSession session;

    NotifyTask(ThreadStarter starter, ProxyAwareSession session) {
        this.starter = starter;
        this.session = session;
    }

    @Override
    public void run() {
        StreamSession3.updateStateOf(ThreadStarter.getHost(starter), session.getProxyConfig());
    }
}
