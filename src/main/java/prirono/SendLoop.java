/*
 * A callback that, each time it is ready, reads from the FlowController's source into its buffer
 * in a loop. Each read takes at most the owner's maxBytes, and the loop runs until the owner
 * reports done. A negative read ends the flow with 40103 ("Disconnected"). Each positive read
 * lowers both minBytes and maxBytes and calls onReset. Once minBytes reaches zero or below, it
 * signals 40001 ("Ok").
 */
package prirono;

public class SendLoop implements Callback2
{
    final FlowController owner;

    @Override
    public void onReady2()
    {
        do
        {
            int amount = FlowController.getSource(owner).read(FlowController.getBuffer(owner), FlowController.getMaxBytes(owner));
            if (amount < 0)
            {
                FlowController.canSend(owner, 40103);
                break;
            }
            else if (amount == 0)
            {
                // A zero read waits for the next ready call unless the minimum is already met.
                if (FlowController.getMinBytes(owner) <= 0)
                    FlowController.canSend(owner, 40001);
                break;
            }
            else
            {
                // For example, minBytes 100 and maxBytes 500 with a read of 60 become 40 and 440;
                // a later read of 40 brings minBytes to 0 and ends with Ok.
                FlowController.setMinBytes(owner, FlowController.getMinBytes(owner) - amount);
                FlowController.setMaxBytes(owner, FlowController.getMaxBytes(owner) - amount);
                owner.onReset();
                if (FlowController.getMinBytes(owner) <= 0)
                {
                    FlowController.canSend(owner, 40001);
                    break;
                }
            }
        }
        while (!owner.isDone());
    }

    SendLoop(FlowController flowController0)
    {
        super();
        owner = flowController0;
    }
}
