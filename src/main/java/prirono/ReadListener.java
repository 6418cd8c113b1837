package prirono;

import prirono.util.OctoBuffer;

public class ReadListener implements ReadCallback
{
    final ReadSession session;
    private final DataHandler handler;
    private final Connection2 connection;
    
    /**
     * The endpoint is stored and activated, and config and task are set, before the handler sees
     * the data. cst must also be a Task, or the cast throws.
     */
    public void handle(OctoBuffer data, ChannelEndpoint cst)
    {
        ReadSession.setEndpoint(session, cst);
        session.endpoint.activate();
        ReadSession.setConfig(session, connection.getConfig());
        ReadSession.setTask(session, (Task)cst);
        handler.onData(data,session);
    }
    
    public boolean isReady()
    {
        return ConnectionTask.handlerReady(handler);
    }
    
    ReadListener(ReadSession session, DataHandler handler, Connection2 connection)
    {
        this.session = session;
        this.handler = handler;
        this.connection = connection;
    }
}
