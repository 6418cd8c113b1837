/*
 * Adapts a java.nio SocketChannel to the Connection interface used by the selectable-channel base
 * class. connect2 starts a connect and isReady completes it with finishConnect, both setting
 * connected once it succeeds; getAddress2 reports the local address only while connected. read
 * sends bytes from a ByteSource into the channel, and write pulls up to a given count from the
 * channel into an OctoBuffer through a pooled array. I/O failures in connect2, read and write
 * close the connection before rethrowing, while socket option failures are only logged. close also
 * removes this connection's entry, if any, from the static timers map under a shared lock.
 */
package prirono;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.AbstractSelectableChannel;
import prirono.collection.util.HashArrayMap;
import prirono.util.ByteSource;
import prirono.util.OctoBuffer;

public final class SocketConnection extends SelectableChannelBase implements Connection
{ private boolean connected;
    private SocketChannel channel;
    /**
     * Shared by all instances and guarded by lock; timerKey names this instance's entry.
     */
    private static final HashArrayMap timers=new HashArrayMap();
    private static final MonitorLock lock=MonitorLock.create("{%]BxE");
    private String timerKey=null;
    @Override
    public boolean connect2(HostPort2 addr) throws IOException
    { try
        { boolean rv =channel.connect(new InetSocketAddress(addr.getInetAddress(),addr.getPort()));
            // A false return leaves connected unset until isReady completes the connect.
            if (rv) connected=true;
            return rv;
        }
        catch (IOException e)
        { close();
            throw e;
        }
    }
    public void setKeepAlive2(boolean val)
    { try
        { channel.socket().setKeepAlive(val);
        }
        catch(IOException e)
        { Log2.log((Object)("{%]Xjl"+e),(String)null,138,"{%]Dos");
        }
    }
    public void setTcpNoDelay2(boolean val)
    { try
        { channel.socket().setTcpNoDelay(val);
        }
        catch(IOException e)
        { Log2.log((Object)("{%]Xjl"+e),(String)null,138,"{%]Dos");
        }
    }
    public void setSoLinger2(boolean val,int i)
    { try
        { channel.socket().setSoLinger(val,i);
        }
        catch(IOException e)
        { Log2.log((Object)("{%]5Zj"+e),(String)null,138,"{%]Dos");
        }
    }
    @Override
    public boolean isReady() throws IOException
    { try
        { boolean rv = channel.finishConnect();
            if (rv) connected=true;
            return rv;
        }
        catch(IOException e)
        { String m2=e.getMessage();
            // Example: a message whose character at index 11 is 'r' is rethrown unchanged; every
            // other failure, including a null or short message, becomes an InterruptedIOException
            // carrying the message text, which is "null" when there is none.
            if (m2!=null && m2.length()>11 && m2.charAt(11)=='r') throw e;
            throw new InterruptedIOException(""+e.getMessage());
        }
    }
    @Override
    public void connect(HostPort2 local) throws IOException
    { channel.socket().bind(SocketAddressConverter.toSocketAddress(local));
        // Binding to a local address also marks the connection as connected, so getAddress2
        // reports that address.
        connected=true;
    }
    @Override
    public void flush() throws IOException
    { channel.socket().shutdownOutput();
    }
    @Override
    public int read(ByteSource dest) throws IOException
    { ByteBuffer b2=null;
        ByteBuffer b1;
        // A wrapped source (isClosed) runs past the end of its array. For example, with length 10,
        // position 7 and limit 3, b1 covers bytes 7..9 and b2 covers 0..2.
        if (dest.isClosed())
        { byte[] array=dest.toByteArray();
            // b1 runs from position to the array end and b2 from 0 to limit, and both go out in
            // one gathering write.
            b1=ByteBuffer.wrap(array,dest.position(),array.length-dest.position());
            b2=ByteBuffer.wrap(array,0,dest.limit());
        }
        else
        { b1=ByteBuffer.wrap(dest.toByteArray(),dest.position(),dest.remaining());
        }
        try
        { int rv;
            if (b2==null) rv=channel.write(b1);
            else rv = (int) channel.write(new ByteBuffer[]{b1,b2});
            // Only the bytes actually written are skipped in dest; after a partial write the rest
            // stays for the next call.
            if (rv>0) dest.skip(rv);
            return rv;
        }
        catch(IOException e)
        { close();
            throw e;
        }
    }
    @Override
    public int write(OctoBuffer src, int bytes) throws IOException
    { byte[] b = prirono.platform.AbstractPlatformExtension.EMPTY_POOL.acquire();
        int rd;
        // At most the smaller of bytes and the pool array length is read; for example, bytes=100
        // with a 4096-byte array reads up to 100 bytes.
        try
        { ByteBuffer buf=ByteBuffer.wrap(b,0,bytes>=b.length?b.length:bytes);
            try
            { rd = channel.read(buf);
            }
            catch (IOException e)
            { close();
                throw e;
            }
            // At end of stream read returns -1, nothing is appended and -1 is returned; the pooled
            // array is released in every case.
            if (rd!=-1) src.write(b,0,rd);
        }
        finally
        { prirono.platform.AbstractPlatformExtension.EMPTY_POOL.release(b);
        }
            return rd;
    }
    @Override
    public void setNoDelay(boolean b)
    { try
        { channel.socket().setReuseAddress(b);
        }
        catch(IOException e)
        { Log2.log((Object)("{%]DvK"+e),(String)null,138,"{%]Dos");
        }
    }
    @Override
    AbstractSelectableChannel channel()
    { return channel;
    }
    @Override
    public HostPort2 getAddress2()
    { HostPort2 rv = null;
        if (connected)
        { SocketAddress sa;
            sa = channel.socket().getLocalSocketAddress();
            if (sa!=null) rv=SocketAddressConverter.toHostPort(sa);
        }
        return rv;
    }
    @Override
    public void close()
    { super.close();
        connected=false;
        // The unlocked check skips the lock when there is no timer entry; it is repeated inside
        // the lock before the entry is removed.
        if (timerKey!=null)
        synchronized (lock)
        { if (timerKey!=null) { timers.remove(timerKey); timerKey=null; }
        }
    }
    SocketConnection(SocketChannel channel, boolean connected)
    { this.connected=connected;
        this.channel=channel;
    }
    /**
     * Key 1 sets keep-alive, 2 sets TCP no-delay and 6 sets linger, where null disables it and an
     * Integer enables it with that value; other keys are ignored, and null is always returned.
     */
    @Override
    public Object setAttribute(int key,Object value)
    { switch(key)
        { case 1: setKeepAlive2(((Boolean)value).booleanValue()); break;
            case 6: if (value==null) setSoLinger2(false,0); else  setSoLinger2(true,((Integer)value).intValue()); break;
            case 2: setTcpNoDelay2(((Boolean)value).booleanValue()); break;
            default: break;
        }
        return null;
    }
    @Override
    public HostPort2 getEndpoint()
    { if (channel==null)
            return null;
        InetSocketAddress remote = (InetSocketAddress) channel.socket().getRemoteSocketAddress();
        // Null while the socket has no remote peer; otherwise a new HostPort2 built from the raw
        // address bytes and the port.
        return remote==null?null:new HostPort2(remote.getAddress().getAddress(),remote.getPort());
    }
}
