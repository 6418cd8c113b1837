package prirono.osa;

/**
 * Runs when a connection to the plugin ends. When it is the current one, the launch is over and
 * its problem goes to the system's listener, unless the system was closed.
 */
public class PluginClosedHandler implements Runnable {
    final PrironoSystem2 system;

    PluginClosedHandler(PrironoSystem2 system) {
        this.system = system;
    }

    @Override
    public void run() {
        SocketConnection connection = PrironoSystem2.getConnection(this.system);
        // A connection that was replaced by a newer one ends quietly.
        if (connection == null || !connection.isFinished()) {
            return;
        }
        this.system.log("Connection to the plugin closed.");
        PrironoSystem2.setLaunching(this.system, false);
        if (PrironoSystem2.getState(this.system) != 2 && connection.getProblem() != null) {
            PrironoSystem2.notifyProblem(this.system, connection.getProblem());
        }
    }
}
