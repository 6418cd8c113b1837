/*
 * Ties one peer slot to a stream splitter: each runCycle call hands the slot to scheduleSplit, and
 * enable() only marks the task active through setActive(true).
 */
package prirono;

public final class ConnectionTask2 extends RequestBackoff {
    final PeerSlot connection;
    final StreamSplitter queue;
    
    @Override
    protected void runCycle(){
        queue.scheduleSplit(this.connection);
    }
    
    protected ConnectionTask2(PeerSlot cd,StreamSplitter mn) {
    	super(mn);
        connection = cd;
        this.queue = mn;
        // Capacity level 1 (the mirror's flags) allows at most one concurrent request.
        if(cd.address.descriptor.getFlags()==1)
            ceiling = 1;
    }

    @Override
    public String toString() {
        return connection.address.label;
    }

	void enable() {
		setActive(true);
	}
}
