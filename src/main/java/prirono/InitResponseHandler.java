package prirono;

/**
 * Runs when the init request of an HttpStreamTransport is done. On 40001 the request's session
 * carries the stream and becomes the transfer's result; any other code fails the transfer with it.
 */
public class InitResponseHandler implements Runnable
{
    final HttpStreamTransport owner;
    private final TransferSession result;
    private final RequestBuilder request;

    public void run()
    {
        if (request.getCode() == 40001)
            result.handleResult(request.getTarget());
        else
            result.fail(request.getCode());
    }

    InitResponseHandler(HttpStreamTransport owner, TransferSession result, RequestBuilder request)
    {
        this.owner = owner;
        this.result = result;
        this.request = request;
    }
}
