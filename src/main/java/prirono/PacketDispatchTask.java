/*
 * Completion step for a dispatch: if the state's code is anything other than 40001 the handler is
 * failed with that code; otherwise ChainedKey.fillHandlerOf fills the handler using the context
 * and options.
 */
package prirono;

public class PacketDispatchTask implements Runnable
{
    final ChainedKey key;
    private final AsyncStateBase state;
    private final ResponseHandler handler;
    private final ConnectionContext context;
    private final ConnectOptions options;

    @Override
    public void run()
    {
        // 40001 is the only code treated as success here; every other code, 0 included, goes to
        // fail.
        if (state.getCode() != 40001)
            handler.fail(state.getCode());
        else
            ChainedKey.fillHandlerOf(key, handler, context, options);
    }

    PacketDispatchTask(
        ChainedKey key,
        AsyncStateBase state,
        ResponseHandler handler,
        ConnectionContext context,
        ConnectOptions options)
    {
        this.key = key;
        this.state = state;
        this.handler = handler;
        this.context = context;
        this.options = options;
    }
}
