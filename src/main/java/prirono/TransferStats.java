/*
 * Holds fourteen TimeListener counters, each created on the given executor under a fixed name for
 * received, round-trip or sent datagram statistics. Some are made with entryWithTimeout and a
 * trailing 0L, others with entry. shutdown must run on the context's thread and shuts the executor
 * down. report submits the executor to the context instead of running it directly.
 */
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

        // The strings are the names the entries are registered under, and the numeric arguments
        // are passed through unchanged.
        this.rcvDuplicated= stats.entryWithTimeout("rcv-dgrams-duplicated",131380L,0L);
        this.rcvOk= stats.entryWithTimeout("rcv.dgrams-ok",131380L,0L);
        this.rcvUndeliverable= stats.entry("rcv.dgrams-undeliverable",4294967588L);
        this.rcvBuffer= stats.entry("rcv.dgrams-buffer",4294967588L);
        this.rcvLaterData= stats.entryWithTimeout("rcv.rerequests-later-data",131380L,0L);
        this.rcvPingPong= stats.entryWithTimeout("rcv.rerequests-ping-pong",131380L,0L);
        this.rcvCanceled= stats.entryWithTimeout("rcv.rerequests-canceled",131380L,0L);
        this.rcvQueued= stats.entryWithTimeout("rcv.rerequests-queued",4295098660L,0L);
        this.rttTimeouts= stats.entryWithTimeout("rtt.timeouts",131092L,0L);
        this.rttRtoTimeout= stats.entry("rtt.rtotimeout",4295098404L);
        this.rttEstimateFlow= stats.entry("rtt.estimateflow",4294967332L);
        this.sndOutstanding= stats.entry("snd.dgrams-outstanding",4294967588L);
        this.sndNewData= stats.entryWithTimeout("snd.newdata",131380L,0L);
        this.sndRetransmit= stats.entryWithTimeout("snd.rertransmit",131380L,0L);
    }

    @Override
    public void shutdown()
    {
        // Enforces that shutdown runs on the context's thread before the executor is shut down.
        this.context.checkThread();
        this.stats.shutdown();
    }

    public void report()
    {
        // Runs later on the context, wrapped by asNullSafeRunnable.
        this.context.submit(prirono.util.Tasks.asNullSafeRunnable(this.stats));
    }
}
