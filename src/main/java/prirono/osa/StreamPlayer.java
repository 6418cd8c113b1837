package prirono.osa;

/**
 * Plays one stream of a PrironoSystem. Calls are queued on the system's executor.
 */
public interface StreamPlayer {
    void setUrlListener(UrlListener listener);

    void setProgressListener(ProgressListener listener);

    void setProblemListener(ProblemListener listener);

    void setAuthorization(String username, String password);

    void playLive();

    void playLatency(long latency);

    void playTimePosition(long seconds);

    void playMediaTimePosition(long microseconds);

    void playPermilPosition(int permil);

    void playAbort();

    void requestLiveOctoTime(LiveOctoTimeListener listener);

    void requestLiveOctoTimeOnNewFrame(LiveOctoTimeListener listener);

    void requestOnDemandOctoTime(OnDemandOctoTimeListener listener);

    void close();
}
