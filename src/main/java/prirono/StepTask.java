/*
 * Runnable that advances a PortProbe through its retry phases. A completed probe only logs its
 * status. Otherwise the phase goes up by one. Before the last delay, the gap to the next delay is
 * scheduled for the retry task, and each port with a connection that is not ready is attached
 * again. After the last delay, the pending count drops by the number of ports, and at zero or
 * below the probe finishes with 40001.
 */
package prirono;

public class StepTask implements Runnable {
    final PortProbe owner;

    @Override
    public void run() {
        if (owner.isComplete()) {
            if (PortProbe.debugEnabled()) {
                Log2.log((Object) ("{%]kP8" + StatusCodes.describeCode(owner.getStatus()) + "{%]fXN"), 15, "{%]pCM");
            }
            return;
        }
        int i;
        PortProbe probe = owner;
        i = PortProbe.phaseOf(probe) + 1;
        PortProbe.setPhase(probe, i);
        if (i == PortProbe.getRetryDelays().length) {
            PortProbe pendingProbe = owner;
            i = PortProbe.pendingOf(pendingProbe) - PortProbe.portsOf(owner).length;
            PortProbe.setPending(pendingProbe, i);
            if (i <= 0) {
                if (PortProbe.debugEnabled()) {
                    Log2.log((Object) "{%]yNb", 15, "{%]pCM");
                }
                PortProbe.isReadyOf(owner, 40001);
                return;
            }
        } else {
            // The wait is the gap between consecutive delays; e.g. delays {0, 500, 2000} at phase
            // 2 give 1500.
            int j = PortProbe.getRetryDelays()[PortProbe.phaseOf(owner)] - PortProbe.getRetryDelays()[PortProbe.phaseOf(owner) - 1];
            Log2.log((Object) ("{%]+ly" + j + "{%]aMQ"), 15, "{%]pCM");
            PortProbe.scheduleOf(owner, j, PortProbe.retryTaskOf(owner));
            int k = 0;
            while (k < PortProbe.portsOf(owner).length) {
                if (PortProbe.connsOf(owner)[k] != null && !PortProbe.readyOf(owner)[k]) {
                    PortProbe.attachPortOf(owner, k);
                }
                k++;
            }
        }
    }

    StepTask(PortProbe probe) {
        owner = probe;
    }
}
