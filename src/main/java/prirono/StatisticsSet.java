package prirono;

public final class StatisticsSet extends ScopedSession
{

	final TimeListener bandwidthEst;
	final TimeListener latencyEst;
	final TimeListener noiseEst;

	final TimeListener runlength;
	final TimeListener runlengthT;
	final TimeListener pendingItems;
	final TimeListener pendingBytes;
	final Entry doneBytes;
	final Entry timeouts;
	final TimeListener singlets;

	/**
	 * Every statistic is created once here and the fields are final. doneBytes and singlets are
	 * made through timedEntry with a timeout of 0L.
	 */
	StatisticsSet(final ScopedSession another)
	{
		super(another);
		this.bandwidthEst = makeEntry("bandwidthEst", 4294967364L);
		this.latencyEst = makeEntry("latencyEst", 36L);
		this.noiseEst = makeEntry("noiseEst", 36L);
		this.runlength = makeEntry("runlength", 4294967396L);
		this.runlengthT = makeEntry("runlengthT", 4294967332L);
		this.pendingItems = makeEntry("pendingItems", 4L);
		this.pendingBytes = makeEntry("pendingBytes", 100L);
		this.doneBytes = timedEntry(0L, "doneBytes", 116L);
		this.timeouts = makeEntry("timeouts", 4L);
		this.singlets = timedEntry(0L, "singlets", 4294967300L);
	}

}
