/*
 * Runs after a send pipeline's body transfer. It restarts the pipeline with no buffer and then
 * compares the sender's status with the expected code. On a match the collected data becomes the
 * request body and the handler receives the exchange. On 40001 the exchange answers 413, and any
 * other status shuts the exchange's connection down.
 */
package prirono;

public class SendCompletion
implements Runnable
{
    final HttpExchange2 owner;
    private final SendPipeline request;
    private final FlowController sender;
    private final int expectedCode;
    private final prirono.util.OctoBuffer data;
    private final MessageHandler callback;

    @Override
    public void run()
    {
        // Runs before the status check, whatever the outcome.
        this.request.start2((prirono.util.OctoBuffer)null);
        final int errorCode;
        // The match is tested first, so when expectedCode is 40001 a status of 40001 never reaches
        // the 413 branch.
        if ((errorCode= this.sender.getStatus()) == this.expectedCode) {
            HttpExchange2.getRequest(this.owner).setBody((prirono.util.ByteStream)this.data);
            this.owner.resetLength();
            this.callback.handle(this.owner);
        }
        else if (errorCode == 40001) {
            Log2.log((Object) ("{%]lr2"+this.owner+"{%]I3c"+this.data.describe()+"{%]URz"), 12, "{%]/rw");
            this.owner.sendStatus(413);
        }
        else {
            Log2.log((Object) ("{%]h+2"+this.owner+"{%]cXx"+this.sender.getMessage()), 12, "{%]/rw");
            this.owner.connection2.shutdown();
        }
    }

    SendCompletion(HttpExchange2 owner, SendPipeline poster, FlowController sender, int expectedCode, prirono.util.OctoBuffer data, MessageHandler handler)
    {
        this.owner= owner;
        this.request= poster;
        this.sender= sender;
        this.expectedCode= expectedCode;
        this.data= data;
        this.callback= handler;
    }
}
