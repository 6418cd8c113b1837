/*
 * Completion callback for one probe in a ConnectorGroup. It stores the probe's node in its slot.
 * While the group is not done, it also records whether the probe succeeded (code 40001), updates
 * shared flags and counts down outstanding probes. When certain flag combinations hold, it asks
 * the group's handler to run again in 2000 ms.
 */
package prirono;

public class ProbeResultTask implements Runnable {

    final ConnectorGroup owner;
    private final int slotIndex;
    private final XmlConfigSource probe;
    private final int probeIndex;

    @Override
    public void run() {
        // The node is stored even when the group is already done; only the flag and counter
        // updates are skipped.
        ConnectorGroup.getNodes(this.owner)[this.slotIndex] = this.probe.getNode();
        if (!this.owner.isDone()) {
            if (this.probe.getCode() == 40105) {
                Log2.log((Object) ("{%]JTa" + ConnectorGroup.protocolNames[this.probeIndex] + "{%]fYx"), 15, "{%]YCs");
            }
            // Any code other than 40001, including 40105, marks this probe inactive.
            boolean ok = this.probe.getCode() == 40001;
            ConnectorGroup.getActive(this.owner)[this.probeIndex] = ok;
            if (this.probe.isDone()) {
                ConnectorGroup.getActive(this.owner)[16] = true;
            }
            if (!this.probe.isActive()) {
                ConnectorGroup.getActive(this.owner)[15] = false;
            }
            ConnectorGroup connectorGroup = this.owner;
            // The outstanding count drops by one per result: with 3 outstanding this call leaves
            // 2, and the call that reaches 0 applies 40001 to the group.
            int remaining = ConnectorGroup.getCount(connectorGroup) - 1;
            ConnectorGroup.setCount(connectorGroup, remaining);
            if (remaining == 0) {
                ConnectorGroup.applyStatusOf(this.owner, 40001);
            }
            // The three checks are independent, so one result can call scheduleIn(2000) up to
            // three times.
            if (ConnectorGroup.getActive(this.owner)[0] && ConnectorGroup.getActive(this.owner)[15]) {
                ConnectorGroup.getHandler(this.owner).scheduleIn(2000L);
            }
            if (ConnectorGroup.getActive(this.owner)[8]) {
                ConnectorGroup.getHandler(this.owner).scheduleIn(2000L);
            }
            if ((ConnectorGroup.getActive(this.owner)[9] || ConnectorGroup.getActive(this.owner)[6]) && ConnectorGroup.getActive(this.owner)[0]) {
                ConnectorGroup.getHandler(this.owner).scheduleIn(2000L);
            }
        }
    }

    ProbeResultTask(ConnectorGroup cfgGroup, int pos, XmlConfigSource probe, int val) {
        this.owner = cfgGroup;
        this.slotIndex = pos;
        this.probe = probe;
        this.probeIndex = val;
    }
}
