/*
 * Request that finishes from one response frame. handleResponse hands frames with code 10005 to a
 * DeliverTask. Any other non-failure frame is kept and the request completes with it; a failure
 * code makes the request fail. The kept frame is readable through getResponse and next, and static
 * helpers let package classes read it or complete the handler with a given report.
 */
package prirono;

public final class ResponseHandler extends RequestBase implements FrameSource
{
  private AbstractFrame pendingResponse;
  private ProtocolFactory channelInfo;

  public final void handleResponse(AbstractFrame response)
  {
    int status = response.getCode();
    if (status == 10005) {
      // Code 10005 neither completes nor fails the request here; the frame enqueues a DeliverTask
      // for this handler instead.
      response.enqueue(new DeliverTask(this, response));
    } else {
      if (!StatusCodes.isFailureCode(status)) {
        this.pendingResponse = response;
        // The frame is stored before complete runs, so anything complete triggers can already read
        // it. The cast to StatusReport throws if the frame is not one.
        complete((StatusReport) response);
      } else {
        if (context.system.socketSettings.logEnabled) {
          Log2.log(response, "{%]lYe" + response.getMessage(), 15, "{%]ZSx");
        }
        // Code 40001 is reported as 40025; other failure codes pass unchanged.
        fail(status == 40001 ? 40025 : status);
      }
    }
  }

  public ResponseHandler(ConnectionContext controller, ProtocolFactory channelInfo)
  {
    super(controller, channelInfo);
    this.channelInfo = channelInfo;
  }

  public final AbstractFrame getResponse()
  {
    return this.pendingResponse;
  }

  /** The frame this request completed with, as a FrameSource; null while none or after a failure. */
  public final AbstractFrame next()
  {
    return (AbstractFrame) this.pendingResponse;
  }

  public final int getError()
  {
    // Returns the request's own code from getCode, not the kept frame's code.
    return getCode();
  }

  static AbstractFrame pendingReportOf(ResponseHandler handler)
  {
    return handler.pendingResponse;
  }

  static void applyReport(ResponseHandler handler, StatusReport result)
  {
    handler.complete(result);
  }
}
