/*
 * Runs once a connect response arrives and hands the result to the owning session controller. Any
 * code other than 40001 is logged and passed to isValid. On 40001 the response becomes the pending
 * item, gets the owner as its listener, is accepted, and then a timer is scheduled.
 */
package prirono;

public class ConnectResultHandler implements Runnable
    {
    private final ResponseHandler response;
    @Override
    public void run()
        {
        if (response.getCode()!= 40001)
            {
            Log2.log((Object)("{%]Ykt"+StatusCodes.describeCode(response.getCode())),15,"{%]rdY");
            SessionController.isValid(owner,response.getCode());
            }
        else
            {
            // The pending item must be stored first, because the next two steps read it back
            // through getPending.
            SessionController.setPending(owner,response.getResponse());
            SessionController.getPending(owner).setListener(owner);
            SessionController.accept(owner,SessionController.getPending(owner));
            SessionController.scheduleTimer(owner);
            }
        }
    ConnectResultHandler(SessionController owner,ResponseHandler response) {this.owner=owner; this.response=response;}
    final SessionController owner;
    }
