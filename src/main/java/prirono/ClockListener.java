package prirono;

/**
 * The Class ClockListener reports the elapsed time of a clock as a <code>PendingTask</code>.
 */
public 
class ClockListener
    implements PendingTask {

    /**
     * <code>clock</code> is the clock to report for.
     *
     * @see TimeClock
     */
    final TimeClock clock;

    /**
     * Run.
     *
     * 
     * @see PendingTask#run()
     */
    @Override
	public void run(){
        // Only delegates; this listener has no state of its own.
        TimeClock.reportElapsedFor(this.clock);
    }

    /**
     * Instantiates a new clock listener.
     *
     * @param c the clock to report for.
     */
    ClockListener(TimeClock c){
        super();
        this.clock = c;
    }
 
}
