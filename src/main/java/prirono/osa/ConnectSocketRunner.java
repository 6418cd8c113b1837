package prirono.osa;

/**
 * Connects the system to the plugin's client API at host:port, replacing any earlier connection.
 * A closed system connects no more.
 */
public class ConnectSocketRunner implements Runnable {
    final PrironoSystem2 system;
    private final String host;
    private final int port;

    ConnectSocketRunner(PrironoSystem2 system, String host, int port) {
        this.system = system;
        this.host = host;
        this.port = port;
    }

    @Override
    public void run() {
        if (PrironoSystem2.getState(this.system) == 2) {
            this.system.log("System is closed; not connecting to port " + this.port);
            return;
        }
        SocketConnection old = PrironoSystem2.getConnection(this.system);
        PrironoSystem2.createConnectionFor(this.system);
        if (old != null) {
            old.shutdown();
        }
        PrironoSystem2.getConnection(this.system).connect(this.host, this.port);
    }
}
