package prirono;

import prirono.collection.util.Comparators;
import prirono.collection.util.RedBlackTreeMap;

/**
 * The Class SliceBuffer collects the data packets of one media object in sequence order.
 */
public final class SliceBuffer {

	/**
	 * <code>sliceMap</code> holds the chunks of data with ascending order of data identifier keys.
	 */
    private final RedBlackTreeMap sliceMap = new RedBlackTreeMap(Comparators.byLong);

    /**
     * <code>frozenStart</code> is the start sequence when the buffer was frozen. Otherwise it is -1.
     */
    private long frozenStart = -1;

    /**
     * <code>ended</code> signals that this media object has ended.
     */
    private boolean ended = false;
    
    /**
     * <code>startSeq</code> is the next sequence to be taken.
     */
    private long startSeq;

    /**
     * <code>nextSeq</code> is the first sequence not yet received in order.
     */
    private long nextSeq;
    
    private String label;
    /**
     * <code>config</code> has logging options.
     */
    private LogOptions config;
    
	private ConnectionSettings owner;

    /**
     * Gets the next seq.
     *
     * @return the next seq
     */
    long getNextSeq() {
        return nextSeq;
    }

    /**
     * Accept data packet to be processed the next time take is called.
     *
     * @param dp the dp
     * @return error code
     */
    int accept(final DataPacket dp) {
        int ok = 10000;
        if (dp.hasData) {
            boolean locAdded = false;
            // While frozen, only an empty fin at frozenStart is accepted, and it moves nextSeq
            // past that slot once. Other packets at or past frozenStart get 40120. Earlier ones
            // keep 10000 with no effect.
            if (frozenStart != -1) {
                if ((dp.dataSeq == frozenStart)
                        && ((dp.content == null) || (dp.content.length == 0))
                        && dp.fin) {
                    if (nextSeq == frozenStart) {
                        ++nextSeq;
                    }
                } else {
                    if (dp.dataSeq >= frozenStart) {
                        if (config.file) {
                            Log2.logAt(label + "{%]T3T", 15, "{%]0mz");
                        }
                        ok = 40120;
                    }
                }
            } else {
                // The end flag is taken from any fin, even one whose slice is not stored.
                ended |= dp.fin;
                // Slices below nextSeq, and repeated keys, are not stored, and the call returns
                // -1.
                if (dp.dataSeq >= nextSeq) {
                    locAdded = sliceMap.put(new Long(dp.dataSeq),
                                    new PacketData(dp.syn, dp.content,
                                            dp.offset, dp.length, dp.fin)) == null;
                }
                if (!locAdded) {
                    if (config.console) {
                        Log2.logAt(label + "{%]20Q" + dp.dataSeq, 15, "{%]0mz");
                    }
                    if (config.consoleTarget != null) {
                        config.consoleTarget.rcvDuplicated.onReceiveTime(1L);
                    }
                } else if (config.consoleTarget != null) {
                    config.consoleTarget.rcvOk.onReceiveTime(1L);
                    config.consoleTarget.rcvBuffer.onSendTime(sliceMap.size());
                }
                boolean didIncrement = false;
                // Moves nextSeq past the contiguous run. For example, with nextSeq 5 and 6 and 7
                // held, arrival of 5 gives 8.
                while (sliceMap.lookup(new Long(nextSeq)) != null) {
                    ++nextSeq;
                    didIncrement = true;
                }
                if (config.consoleTarget != null) {
                    long delta = nextSeq - startSeq;
                    // Counts entries past the contiguous run. For example, start 3, next 5 and
                    // keys 3, 4, 7 give 3-2 = 1.
                    config.consoleTarget.rcvUndeliverable.onSendTime(sliceMap.size()-delta);//[start->next)
                }
                if (didIncrement && config.stackTrace) {
                    Log2.logAt(label + "{%]ebI" + nextSeq, 15, "{%]0mz");
                }
                ok = locAdded ? 10000 : -1;
            }//addable
        }
        return ok;
    }

    /**
     * Freeze this SliceBuffer.
     *
     * @return true, if successful
     */
    boolean freeze() {
        // Freezing fails while any slice is still buffered.
        if (!sliceMap.isEmpty()) {
            if (config.file) {
                Log2.logAt(label + "{%]p0y", 15, "{%]0mz");
            }
            return false;
        }

        // After freezing, take() returns null and hasReady() returns false from then on.
        frozenStart = startSeq;
        sliceMap.clear();
        if (config.consoleTarget != null) {
            config.consoleTarget.rcvBuffer.onSendTime(0L);
        }
        return true;
    }

    /**
     * Checks if is complete.
     * @return true, if is complete
     */
    boolean isComplete() {
        // Not ended gives false, and ended with nothing buffered gives true. Otherwise nextSeq
        // must equal lastKey()+1.
        return !ended ? false
               : sliceMap.isEmpty() ? true
               : nextSeq == ((Long)sliceMap.last()).longValue() + 1;
    }
    

    /**
     * Instantiates a new slice buffer with the given parameters.
     *
     * @param label the label
     * @param start the starting sequence of this SliceBuffer
     * @param opt the logging options
     * @param settings the ConnectionSettings owner object
     */
    SliceBuffer(String label, long start, LogOptions opt, ConnectionSettings settings) {
        startSeq = start;
        nextSeq = start;
        this.label = label;
        config = opt;
        this.owner = settings;
    }

    /**
     * Take the next available data packet
     * 
     * @return the packet data
     */
    PacketData take() {
        // Slices are handed out only in order, one per call. The first key must be startSeq.
        if ((startSeq != nextSeq) && (frozenStart == -1)) {
            Long key = (Long)sliceMap.first();
            Assert.check(key.longValue() == startSeq);
            ++startSeq;
            PacketData result = (PacketData)sliceMap.remove(key);
            if (config.consoleTarget != null) {
                config.consoleTarget.rcvBuffer.onSendTime(sliceMap.size());
            }
            return result;
        }
        return null;
    }


    /** @see ConnectionSettings#maxOutstandingReceiver
     * @return the start sequence plus the allowed number of outstanding packets
     */
    long getDeadline() {
        // For example, startSeq 100 and 50 outstanding allowed give 150.
        return startSeq + owner.maxOutstandingReceiver;
    }


    /**
     * Contains.
     *
     * @param l the l
     * @return true, if successful
     */
    boolean contains(Long l) {
        return sliceMap.contains(l);
    }


    /**
     * Checks for ready.
     *
     * @return true, if successful
     */
    boolean hasReady() {
        // Agrees with take(): true exactly when take() would return a slice.
        return (startSeq < nextSeq) && (frozenStart == -1);
    }
}
