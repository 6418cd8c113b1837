/*
 * Runnable that, when run, calls PortProbe.onProbeDoneOf with the probe, handler and code captured
 * at construction.
 */
package prirono;

public class DelayedCallTask implements Runnable {

    final PortProbe owner;
    private final ResponseHandler target;
    private final int code;

    @Override
    public void run() {
        PortProbe.onProbeDoneOf(this.owner, this.target, this.code);
    }

    DelayedCallTask(PortProbe portProbe, ResponseHandler nodeConnectHelper, int val) {
        this.owner = portProbe;
        this.target = nodeConnectHelper;
        this.code = val;
    }
}
