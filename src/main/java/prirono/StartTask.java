/*
 * Continues a proxy-aware session once its transfer completes. A failed transfer ends the session
 * with the transfer's status. Otherwise a ProxyProbeSession is built over the transfer's channel,
 * offered to the session, given a ProbeCompletion callback and started.
 */
package prirono;

public class StartTask implements Runnable
{
    final ProxyAwareSession owner;

    StartTask(ProxyAwareSession owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        if (!ProxyAwareSession.getTransfer(this.owner).succeeded()) {
            // Returning here keeps the probe from being built over a failed transfer.
            ProxyAwareSession.finishWith(this.owner, ProxyAwareSession.getTransfer(this.owner).getStatus());
            return;
        }
        ProxyAwareSession.setProbe(this.owner, new ProxyProbeSession(this.owner.getContext(), ProxyAwareSession.getProxy(this.owner), ProxyAwareSession.getTarget(this.owner), ProxyAwareSession.getTransfer(this.owner).getChannel()));
        ProxyAwareSession.tryStart(this.owner, (SslChannel) ProxyAwareSession.getProbe(this.owner));
        ProxyAwareSession.getProbe(this.owner).whenDone(new ProbeCompletion(this));
        ProxyAwareSession.getProbe(this.owner).start();
    }

    static ProxyAwareSession getOwner(StartTask t)
    {
        return t.owner;
    }
}
