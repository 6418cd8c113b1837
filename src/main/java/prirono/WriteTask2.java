/*
 * Runs when the transfer finishes: it subscribes the builder to the transfer, then configures the
 * builder with the resulting session, or, when there is no session, fails the builder with the
 * transfer's code and shuts the transfer down.
 */
package prirono;

public class WriteTask2 implements Runnable
{
    final HttpRoute route;
    private final RequestBuilder builder;
    private final TransferSession transfer;
    private final boolean keepAlive;

    @Override
    public void run()
    {
        // The subscription is set before either branch, so it is in place on success and on
        // failure.
        builder.setSubscription(
            prirono.util.Tasks.asRunnable((Finishable)transfer));

        Session3 session = transfer.getResultNow();

        if (session != null)
        {
            builder.configure(
                session,
                route.node instanceof TcpAddress2,
                keepAlive,
                "",
                route);
        }
        else
        {
            builder.fail(transfer.getCode());
            transfer.shutdown();
        }
    }

    WriteTask2(
        HttpRoute route,
        RequestBuilder builder,
        TransferSession transfer,
        boolean keepAlive)
    {
        this.route = route;
        this.builder = builder;
        this.transfer = transfer;
        this.keepAlive = keepAlive;
    }
}
