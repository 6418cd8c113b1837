package prirono;

/**
 * Counters for sent and received datagrams.
 */
public final class TransferStats implements Placeholder, Finishable
{
    public DelegatingExecutor stats;
    private Connection2 context;
    public TimeListener rcvDuplicated;
    public TimeListener rcvOk;
    public TimeListener rcvUndeliverable;
    public TimeListener rcvBuffer;
    public TimeListener rcvLaterData;
    public TimeListener rcvPingPong;
    public TimeListener rcvCanceled;
    public TimeListener rttTimeouts;
    public TimeListener rttRtoTimeout;
    public TimeListener rcvQueued;
    public TimeListener sndOutstanding;
    public TimeListener rttEstimateFlow;
    public TimeListener sndNewData;
    public TimeListener sndRetransmit;

    public TransferStats(Connection2 context, DelegatingExecutor stats)
    {
        this.stats= stats;
        this.context= context;

        this.rcvDuplicated= stats.addCounter("rcv-dgrams-duplicated",131380L,0L);
        this.rcvOk= stats.addCounter("rcv.dgrams-ok",131380L,0L);
        this.rcvUndeliverable= stats.addGauge("rcv.dgrams-undeliverable",4294967588L);
        this.rcvBuffer= stats.addGauge("rcv.dgrams-buffer",4294967588L);
        this.rcvLaterData= stats.addCounter("rcv.rerequests-later-data",131380L,0L);
        this.rcvPingPong= stats.addCounter("rcv.rerequests-ping-pong",131380L,0L);
        this.rcvCanceled= stats.addCounter("rcv.rerequests-canceled",131380L,0L);
        this.rcvQueued= stats.addCounter("rcv.rerequests-queued",4295098660L,0L);
        this.rttTimeouts= stats.addCounter("rtt.timeouts",131092L,0L);
        this.rttRtoTimeout= stats.addGauge("rtt.rtotimeout",4295098404L);
        this.rttEstimateFlow= stats.addGauge("rtt.estimateflow",4294967332L);
        this.sndOutstanding= stats.addGauge("snd.dgrams-outstanding",4294967588L);
        this.sndNewData= stats.addCounter("snd.newdata",131380L,0L);
        this.sndRetransmit= stats.addCounter("snd.rertransmit",131380L,0L);
    }

    /**
     * Must run on the context's thread, which checkThread enforces.
     */
    @Override
    public void shutdown()
    {
        this.context.checkThread();
        this.stats.shutdown();
    }

    /**
     * Reporting runs as a task on the context, not on the caller's thread.
     */
    public void report()
    {
        this.context.submit(prirono.util.Tasks.asNullSafeRunnable(this.stats));
    }
}
