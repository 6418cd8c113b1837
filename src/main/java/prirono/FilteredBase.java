package prirono;

import prirono.util.OctoBuffer;

public abstract class FilteredBase extends TaskGroup implements ReadyCheck, StreamNode
{ public static boolean isNullOrReady(DataListener l)
    { return l==null||(l instanceof ReadyCheck && ((ReadyCheck)l).isReady());
    }
    private ResolvableNode node;
    private DataListener listener;
    protected FilteredBase(Connection2 shutdownOnFail)
    { super(shutdownOnFail);
    }
    protected FilteredBase(ConnectionContext context, ResolvableNode node)
    { this(context.connection);
      this.node=node;
    }
    protected FilteredBase(Connection2 connection, ResolvableNode node)
    { this(connection);
      this.node=node;
    }
    /** The node this filter serves. */
    public ResolvableNode getNode()
    { return node;
    }
    public Node getNodeRef()
    { return getNode();
    }
    /** Takes a new node for this filter; onNode is told of it. */
    protected void updateNode(Node node)
    { this.node=(ResolvableNode)node;
      onNode(node);
    }
    protected void onNode(Node node)
    {
    }
    /** Data goes to the attached listener; without one it is dropped with its session. */
    public void attach(DataListener listener)
    { this.listener=listener;
    }
    public void onData(OctoBuffer data, Session3 session)
    { if (listener==null) session.discard();
      else listener.onData(data, session);
    }
    public boolean isReady()
    { return isNullOrReady(listener);
    }
    /** The channel becomes a child of this filter and ends with it. */
    protected void bindChannel(SslChannel channel)
    { addChild(channel);
    }
}
