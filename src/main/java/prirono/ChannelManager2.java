/*
 * Creates datagram connections that share one listener registry. Each connection gets two buffer
 * sizes read from the XML config for the given port. After close has run, creation fails with a
 * SocketException; both methods are synchronized, so closing and creating never interleave.
 */
package prirono;

import java.net.SocketException;

import prirono.util.xml.XmlElement2;

public final class ChannelManager2 implements ConnectionFactory8
    {
    public ChannelManager2(XmlElement2 config,int port)
        {
        int[] values=BufferSizes.readBufferSizes(port,config);
        ports=values;
        }
    private int ports[];
    @Override
    public synchronized ConnectionHandle createConnection(HostPort2 settings,boolean blocking) throws SocketException
        {
        if (closed) throw new SocketException("shutdown");
        ConnectionHandle connection=new DatagramEndpoint(registry,settings,blocking);
        // Index 0 goes to the true state and index 1 to false, so readBufferSizes must return at
        // least two values.
        connection.setState(true,ports[0]);
        connection.setState(false,ports[1]);
        return connection;
        }
    @Override
    public  synchronized void close() {closed=true; registry.close();}
    private final ListenerRegistry2 registry=new ListenerRegistry2();
    private boolean closed;
    }
