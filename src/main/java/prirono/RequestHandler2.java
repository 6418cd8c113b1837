package prirono;

/**
 * Server-side handler for HTTP requests.
 */
public interface RequestHandler2 {
  /**
   * Returns the priority of this handler.
   */
  int getPriority();
  
  /**
   * Generate the response for a Http Request.
   * 
   * @param request the request to answer.
   * @param file the file associated with this request.
   * @param parameters the parameters associated with this request.
   * @param response the session with which the request should be answered.
   */
  void handle(HttpRequestHeader request, String file, String parameters, Session3 response);
}
