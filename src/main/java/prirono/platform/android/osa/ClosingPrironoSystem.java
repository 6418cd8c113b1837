/*
 * Forwards most PrironoSystem calls unchanged to a delegate. close wraps the caller's callback in
 * a CloseCallback so the onClose given at construction runs first. setForceRestartPlugin and
 * setStartupListener have empty bodies, and their arguments never reach the delegate.
 */
package prirono.platform.android.osa;

import prirono.osa.PrironoSystem;
import prirono.osa.ProblemListener;
import prirono.osa.ProgressListener;
import prirono.osa.StreamPlayer;
import prirono.osa.StreamingAuthenticator;

public final class ClosingPrironoSystem implements PrironoSystem
{
    private PrironoSystem delegate;
    private Runnable onClose;

    public void setForceRestartPlugin(boolean b) {
    }

    public void setProblemListener(ProblemListener listener) {
        delegate.setProblemListener(listener);
    }

    /**
     * Each setPort overload goes to the delegate's matching overload.
     */
    public void setPort(int p, String h)
    {
        delegate.setPort(p,h);
    }

    public ClosingPrironoSystem(final PrironoSystem delegate,final Runnable onClose)
    {
        this.delegate = delegate;
        this.onClose = onClose;
    }
    public void close(Runnable closeCallback)
    {
        // A new CloseCallback is made per call, pairing the fixed onClose with that call's own
        // callback.
        delegate.close(new CloseCallback(ClosingPrironoSystem.this,closeCallback));
    }

    static Runnable getOnClose(ClosingPrironoSystem o) {return o.onClose;}

    public void open()
    {
        delegate.open();
    }

    public StreamPlayer playStream(String streamUrl, StreamingAuthenticator authenticator, boolean autoPlay)
    {
        return delegate.playStream(streamUrl,authenticator,autoPlay);
    }

    public void setStartupListener(ProgressListener progressListener) {
    }

    public void setPort(int port) {delegate.setPort(port);}

    public String version()
    {
        return delegate.version();
    }

}
