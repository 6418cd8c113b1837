package prirono;

public final class RttEstimator
{

	private LogOptions connection;
	private ConnectionSettings bounds;

	/**
	 * Used until the first sample arrives.
	 */
	private int timeout = 3000;

	private boolean firstSample = true;

	/** Newest round trip measured here and not yet reported, or -1. */
	private int pendingSample = -1;

	private int smoothedRtt;
	private int rttVariance;

	// smoothed round-trip time and mean deviation; timeout is smoothed value plus four deviations
	public void addSample(final int rtt)
	{
		// Worked example: a first sample of 100 gives smoothed 100, deviation 50 and timeout 300.
		// A second sample of 200 gives deviation 62 and smoothed 112 (the casts truncate), so the
		// timeout becomes 360.
		if (this.firstSample)
		{
			this.firstSample = false;
			this.smoothedRtt = rtt;
			this.rttVariance = rtt / 2;
		}
		else
		{
			// The deviation must be updated before smoothedRtt because it uses the previous
			// smoothed value.
			this.rttVariance = (int)(0.75 * this.rttVariance + 0.25 * Math.abs(this.smoothedRtt - rtt));
			this.smoothedRtt = (int)(0.875 * this.smoothedRtt + 0.125 * rtt);
		}

		if (this.connection.consoleTarget != null)
		{
			this.connection.consoleTarget.rttEstimateFlow.record(this.smoothedRtt);
		}
		this.timeout = this.smoothedRtt + Math.max(10, this.rttVariance * 4);
	}

	public RttEstimator(final LogOptions connection, final ConnectionSettings bounds)
	{
		this.connection = connection;
		this.bounds = bounds;
	}

	/**
	 * A round trip measured here, in ms. It is also reported to the peer by the next advance.
	 */
	public void setLevel(final int rtt)
	{
		this.pendingSample = rtt;
		addSample(rtt);
	}

	/**
	 * A round trip the peer reported, in unsigned 50 ms units; -1 means the packet carried none.
	 */
	public void setLevel(final byte sample)
	{
		if (sample != -1)
		{
			addSample((sample & 0xff) * 50);
		}
	}

	/**
	 * The sample to put in the next packet: the newest one measured here since the last call, in
	 * 50 ms units (at most 254, since 255 reads as none), or -1.
	 */
	public byte advance()
	{
		final int sample = this.pendingSample;
		this.pendingSample = -1;
		return sample < 0 ? (byte) -1 : (byte) Math.min(254, sample / 50);
	}

	public void backoff()
	{
		// Doubling saturates at Integer.MAX_VALUE rather than overflowing. currentTimeout
		// clamps the result.
		this.timeout = (int) Math.min(this.timeout * 2L, Integer.MAX_VALUE);
	}

	public int currentTimeout()
	{
		return Math.min(this.bounds.maxRtt, Math.max(this.timeout, this.bounds.minRtt));
	}

}
