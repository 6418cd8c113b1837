package prirono;

public class SocketCompletedListener implements Runnable
    {
    SocketCompletedListener(LinkConnection owner) {this.owner=owner;}
    @Override
    public void run ()
        {
        // The engine is flushed before the pending code is read.
        LinkConnection.engineOf(owner).flush();
        int p=LinkConnection.ownerOf(owner).getCode();
        if (LinkConnection.routeOf(owner)==null)
            {
            // Without a route, 40036 is not treated as a failure.
            if (p!=40036) LinkConnection.applyStatusOf(owner,p);
            }
        else
            {
            // With a parent link, the parent updates from the shared engine and resumes its pending
            // request instead of failing this link.
            if (LinkConnection.parentLinkOf(owner)!=null) LinkConnection.updateAndScheduleOf(LinkConnection.parentLinkOf(owner));
            else LinkConnection.applyStatusOf(owner,p);
            }
        }
    @Override
    public String toString() {return  "DsocketCompletedListener for "+owner;}
    final LinkConnection owner;
    }
