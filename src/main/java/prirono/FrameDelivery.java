package prirono;

import prirono.util.OctoBuffer;

public class FrameDelivery implements Runnable
{
    final OctostreamAddress transport;
    private final FrameSource source; 
    private final TransferSession result; 
    private final OctoBuffer content;
    
    /**
     * A null frame means the source failed. The result is then failed with the source's error and
     * nothing is delivered.
     */
    public void run()
    {
        AbstractFrame frame = source.next();
        if (!(frame != null))
        {
            result.fail(source.getError());
        }
        else
        {
            transport.connectWith(frame,content,result);
        }
    }

    FrameDelivery(OctostreamAddress transport, FrameSource source, TransferSession result, OctoBuffer content)
    {
        this.transport = transport;
        this.source = source;
        this.result = result;
        this.content = content;
    }
}
