package prirono;

import javax.net.ssl.SSLContext;

import prirono.util.OctoBuffer;

public final class SecureServerSession extends FilteredBase implements ReadyCheck
{
    private       DataListener handler;
    private final SslConfig2 peer;
    private final SSLContext sslContext;
    /**
     * The same fixed list is passed to StreamGroup.attach for every session.
     */
    static final int[] cipherSuites =
    {
        32866,
        32829,
        5635
    };

    
    public ResolvableNode getTransport()
    {
        return getPeer();
    }

    protected SecureServerSession(ConnectionContext so, SslConfig2 peer, SSLContext i)
    {
        super(so.connection);
        this.peer = peer;
        this.sslContext = i;
        // Without an SSL context, the session logs and finishes at once with 40110 and never
        // connects.
        if (i == null)
        {
            Log2.log((Object)"{%]MSo",143,"{%]ji/");
            setState(40110);
        }
        else
        {
            StreamGroup.attach(so,peer.inner,cipherSuites,this);
        }
    }

    protected void verifyPeer(Node n) 
    {
        // Any node other than the expected target fails the assertion.
        if (!n.equals(peer.inner))
        {
            Assertions.verify(false,peer.str()+"{%]zu8"+peer.inner+"{%]W6n"+n);
        }
    }

    public boolean isReady()
    {
        return isNullOrReady(handler);
    }
    
    public void onData(OctoBuffer certificate, Session3 channel)
    {
        SslEngineWrapper oxp = new SslEngineWrapper(sslContext,true);
        // When certificate is non-null, it is fed to the engine as initial data before the
        // handshake starts.
        if (certificate != null)
        {
            oxp.queueInput(certificate);
        }
        TlsConnection session = new TlsConnection(oxp,channel,"server");
        session.start();
        addChild(session);
        session.setCompletion(new HandshakeListener(this,session,channel));
    }
    
    public void setHandler(DataListener x)
    {
        handler = x;
    }

    public SslConfig2 getPeer()
    {
        return peer;
    }

    public Node getRemoteNode()
    {
        return getPeer();
    }

    static DataListener handlerOf(SecureServerSession f)
    {
        return f.handler;
    }
}
