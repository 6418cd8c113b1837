package prirono;

import javax.net.ssl.SSLContext;

import prirono.util.OctoBuffer;

public final class SecureServerSession extends ConnectionTask implements TransportWriter
{
    private       DataHandler handler;
    private final PeerRoute peer;
    private final SSLContext sslContext;
    /**
     * The same fixed list is passed to TlsConnector.connect for every session.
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

    protected SecureServerSession(ConnectionContext so, PeerRoute peer, SSLContext i)
    {
        super(so.connection);
        this.peer = peer;
        this.sslContext = i;
        // Without an SSL context, the session logs and finishes at once with 40110 and never
        // connects.
        if (i == null)
        {
            Log2.log((Object)"{%]MSo",143,"{%]ji/");
            finish(40110);
        }
        else
        {
            TlsConnector.connect(so,peer.target,cipherSuites,this);
        }
    }

    protected void verifyPeer(Node n) 
    {
        // Any node other than the expected target fails the assertion.
        if (!n.equals(peer.target))
        {
            Assertions.verify(false,peer.describe()+"{%]zu8"+peer.target+"{%]W6n"+n);
        }
    }

    public boolean isReady()
    {
        return handlerReady(handler);
    }
    
    public void handle(OctoBuffer certificate, ChannelEndpoint channel)
    {
        TlsEngine oxp = new TlsEngine(sslContext,true);
        // When certificate is non-null, it is fed to the engine as initial data before the
        // handshake starts.
        if (certificate != null)
        {
            oxp.setInitialData(certificate);
        }
        TlsHandshake session = new TlsHandshake(oxp,channel,"server");
        session.start();
        addChild(session);
        session.setListener(new HandshakeListener(this,session,channel));
    }
    
    public void setHandler(DataHandler x)
    {
        handler = x;
    }

    public PeerRoute getPeer()
    {
        return peer;
    }

    public Node getRemoteNode()
    {
        return getPeer();
    }

    static DataHandler handlerOf(SecureServerSession f)
    {
        return f.handler;
    }
}
