package prirono.osa;

/**
 * The client API of the Prirono plugin: open it, then play streams through it.
 */
public interface PrironoSystem {
    void open();

    void setProblemListener(ProblemListener problemListener);

    void setStartupListener(ProgressListener progressListener);

    StreamPlayer playStream(String streamUrl, StreamingAuthenticator authenticator, boolean isLive);

    /**
     * Tells the system the loopback port of the plugin's client API.
     */
    void setPort(int port);

    void setPort(int port, String host);

    void setForceRestartPlugin(boolean isForced);

    /**
     * Closes the system; the runnable runs once it is closed.
     */
    void close(Runnable runnable);

    String version();
}
