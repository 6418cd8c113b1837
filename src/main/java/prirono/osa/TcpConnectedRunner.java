package prirono.osa;

/**
 * Runs once the plugin has accepted the connection: the launch is over.
 */
public class TcpConnectedRunner implements Runnable {
    final PrironoSystem2 system;

    TcpConnectedRunner(PrironoSystem2 system) {
        this.system = system;
    }

    @Override
    public void run() {
        this.system.log("Plugin accepted the tcp connection.");
        PrironoSystem2.setLaunching(this.system, false);
    }
}
