package prirono;

/**
 * One received HTTP request, as the task serving it sees it: it is answered once with respond,
 * and timer is the executor it arrived on.
 */
public interface RequestContext
{
    void respond(HttpResponse response);

    Connection2 getTimer();
}
