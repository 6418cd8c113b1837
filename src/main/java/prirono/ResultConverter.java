/*
 * Wraps a sequence so that each element, a CircularBuffer of Nodes, comes out as a
 * ServerAddressSet through toResult. A buffer of at most one element yields its first Node
 * directly, and larger buffers are copied into a new UqSet.
 */
package prirono;

import prirono.collection.util.CircularBuffer;
import prirono.collection.util.EmptyMapView;
import prirono.collection.util.ForwardingSequence;

public class ResultConverter extends ForwardingSequence
{ final UqSet resultFactory;
    @Override
    protected Object transform2(Object obj)
    { return toResult(obj);
    }
    protected ServerAddressSet toResult(Object intermediate)
    { ServerAddressSet result;
        CircularBuffer buf=(CircularBuffer)intermediate;
        // Zero or one element: getAt(0) is returned as is. Larger buffers are wrapped in a
        // UqSet.
        if (buf.size()<=1) result = (Node)buf.getAt(0);
        else
        { Node[] nodes=new Node[buf.size()];
            buf.copyTo(nodes);
            result=new UqSet(nodes);
        }
        return result;
    }
    ResultConverter(UqSet parent,EmptyMapView src)
    { super(src);
        this.resultFactory=parent;
    }
}
