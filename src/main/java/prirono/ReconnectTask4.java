package prirono;

import java.io.IOException;
import java.util.Objects;
import prirono.util.OctoBuffer;
import prirono.util.Tasks;

/**
 * The Class ReconnectTask4 is used for establishing a stream reader after a reconnect.
 */
public class ReconnectTask4 implements Runnable {
     /**
      * Instantiates a new reconnect task4.
      *
     * @param n the stream reader to reconnect
     * @param conn the session
     * @param r the listener that gets the new reader
     * @param readBuf the buffer passed to the listener
      */
    ReconnectTask4(StreamReader2 n, Connection2 conn, DataListener r, OctoBuffer readBuf) {
        owner = n;
        session = conn;
        channel = r;
        buffer = readBuf;
        needsInit = true;
        // The callback is built once, so the cancel in the second pass refers to the same object
        // that was posted in the first.
        callback =  Tasks.asRunnable(StreamReader2.getSource(owner));
    }
    final StreamReader2 owner;
    private final Connection2 session;
    private final DataListener channel;
    private final OctoBuffer buffer;
    boolean needsInit;
    final Runnable callback;
    @Override
	public void run() {
        // The session must still hold a channel under the cached transport, and with the identical
        // stream factory (compared by reference), or reconnecting fails.
        ChannelSession n = (ChannelSession)session.lookup(StreamReader2.getCache(owner).transport);
        if(n == null) {
            Log2.logAt("{%]AW1"+StreamReader2.getCache(owner).streams,10, "{%]8jh");
            fail();
        } else if(n.streams != StreamReader2.getCache(owner).streams) {
            Log2.logAt("{%]0v8"+StreamReader2.getCache(owner).streams+
                       "{%]dzd"+n.streams, 5,
                       "{%]8jh");
            fail();
        }else if(needsInit) {
            ChannelSession.postTask(n,this);
            needsInit = false;
            session.post(this.callback);
        } else {
            session.cancel(this.callback);
            StreamReader2 r;
            try{
                r = new StreamReader2(Objects.requireNonNull(n),
                                              StreamReader2.getSource(owner),true);
                ConnectionContext.attachTo(r);
            }catch(IOException ex){
                Log2.logAt(ex,"{%]joU", 12,  "{%]8jh");
                fail(); 
                return;
            }
            // Every ending path, success or failure, calls onData once. The init pass does not
            // call it.
            this.channel.onData(this.buffer, r);  
        }
    }

    /**
     * Fail reconnecting.
     */
    private void fail() {
        // On failure the source is aborted, and the listener gets a NullChannel instead of a
        // reader.
        StreamReader2.getSource(owner).close();
        this.channel.onData(this.buffer, new NullChannel(session, 
                                                         40025,
                                                         owner.getChannelName(),
                                                         owner.getChannelIndex()));
    }
}
