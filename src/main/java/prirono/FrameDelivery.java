package prirono;

import prirono.util.DataBuffer;

public class FrameDelivery implements Runnable
{
    final FrameTransport transport;
    private final FrameSource source; 
    private final OpenResult result; 
    private final DataBuffer content;
    
    /**
     * A null frame means the source failed. The result is then failed with the source's error and
     * nothing is delivered.
     */
    public void run()
    {
        Frame frame = source.next();
        if (!(frame != null))
        {
            result.fail(source.getError());
        }
        else
        {
            transport.deliver(frame,content,result);
        }
    }

    FrameDelivery(FrameTransport transport, FrameSource source, OpenResult result, DataBuffer content)
    {
        this.transport = transport;
        this.source = source;
        this.result = result;
        this.content = content;
    }
}
