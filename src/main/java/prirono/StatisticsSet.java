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
	final TimeListener doneBytes;
	final TimeListener timeouts;
	final TimeListener singlets;

	/**
	 * Every statistic is created once here and the fields are final. doneBytes and singlets use
	 * the createStat overload that takes a leading 0L.
	 */
	StatisticsSet(final ScopedSession another)
	{
		super(another);
		this.bandwidthEst = createStat("bandwidthEst", 4294967364L);
		this.latencyEst = createStat("latencyEst", 36L);
		this.noiseEst = createStat("noiseEst", 36L);
		this.runlength = createStat("runlength", 4294967396L);
		this.runlengthT = createStat("runlengthT", 4294967332L);
		this.pendingItems = createStat("pendingItems", 4L);
		this.pendingBytes = createStat("pendingBytes", 100L);
		this.doneBytes = createStat(0L, "doneBytes", 116L);
		this.timeouts = createStat("timeouts", 4L);
		this.singlets = createStat(0L, "singlets", 4294967300L);
	}

}
