package prirono;

public class SocketCompletedListener implements Runnable
    {
    SocketCompletedListener(LinkConnection owner) {this.owner=owner;}
    @Override
    public void run ()
        {
        // The engine is flushed before the pending code is read.
        LinkConnection.getEngine(owner).flush();
        int p=LinkConnection.getPending(owner).getCode();
        if (LinkConnection.getRoute(owner)==null)
            {
            // Without a route, 40036 is not treated as a failure.
            if (p!=40036) LinkConnection.failWith(owner,p);
            }
        else
            {
            // With a parent link, the parent's engine resumes the parent's pending request instead
            // of failing this link.
            if (LinkConnection.getParentLink(owner)!=null) LinkConnection.getEngine(LinkConnection.getParentLink(owner)).process(LinkConnection.getPendingRequest(LinkConnection.getParentLink(owner)));
            else LinkConnection.failWith(owner,p);
            }
        }
    @Override
    public String toString() {return  "DsocketCompletedListener for "+owner;}
    final LinkConnection owner;
    }
