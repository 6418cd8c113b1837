package prirono;

public final class ResponseHandler extends RequestBase
{
  private Response pendingResponse;
  private ProtocolFactory channelInfo;

  public final void handleResponse(Response response)
  {
    int status = response.getCode();
    // Code 10005 is not completed here; the response schedules a DeliverTask for it instead.
    if (status == 10005) {
      response.schedule(new DeliverTask(this, response));
    } else {
      if (!StatusCodes.isFailureCode(status)) {
        // Stored before complete() so getResponse already returns it if completion calls back at
        // once.
        this.pendingResponse = response;
        complete((ResultMessage) response);
      } else {
        if (controller.settings.debug.enabled) {
          Log2.log(response, "{%]lYe" + response.describe(), 15, "{%]ZSx");
        }
        // Failure code 40001 is reported as 40025; other failure codes pass through unchanged.
        fail(status == 40001 ? 40025 : status);
      }
    }
  }

  public ResponseHandler(ConnectionContext controller, ProtocolFactory channelInfo)
  {
    super(controller, channelInfo);
    this.channelInfo = channelInfo;
  }

  public final Response getResponse()
  {
    return this.pendingResponse;
  }
}
