/*
 * Holds one indexed slice of a byte array, or a ping with no data, and sends it to
 * StreamReceiveTasks that wait for an acknowledgement. addWaiter gives each waiter a non-zero id
 * from the StreamSplitter and registers that id for this block in its pendingRequests map. It then
 * sends the data, or a ping, through the waiter's session. accept receives such an id, resumes the
 * matching waiter and releases the data, and onReset unregisters every id still outstanding. The
 * first waiter lives in head and headId, later ones in the overflow map.
 */
package prirono;

import prirono.collection.util.Cursor;
import prirono.collection.util.HashArrayMap;

public final class DataBlock extends QueuedItem implements IntegerCallback
{ final int blockIndex;
    /**
     * Shared empty array that replaces data after accept, so the block keeps a non-null data field
     * while dropping its reference to the original bytes.
     */
    private static final byte[] EMPTY=new byte[0];
    byte[] data;
    final int dataOffset;
    final int dataLength;
    HashArrayMap overflow;
    StreamReceiveTask head;
    int headId;
    final StreamSplitter owner2;
    DataBlock(StreamSplitter owner2,int blockIndex,byte[] data,int dataOffset,int dataLength)
    { this.owner2=owner2;
        this.blockIndex=blockIndex;
        this.data=data;
        this.dataOffset=dataOffset;
        this.dataLength=dataLength;
    }
    /**
     * Ping blocks, whose data is null, report as expired.
     */
    @Override
    public boolean isExpired()
    { return data==null;
    }
    /**
     * Example: a ping block has dataLength -5, so its weight is 26; a 100-byte block weighs 131.
     */
    @Override
    protected int getWeight()
    { return dataLength+31;
    }
    DataBlock(StreamSplitter owner)
    { this(owner,0,null,0,-5);
    }
    void addWaiter(StreamReceiveTask waiting)
    { int id= owner2.nextNonZeroId();
        Integer iid=new Integer(id);
        if (head==null)
        { head=waiting;
            headId=id;
        }
        else
        { if (overflow==null) overflow=new HashArrayMap(10);
            overflow.put(iid,waiting);
        }
        owner2.pendingRequests.put(iid,this);
        if (data==null) waiting.session.sendPing(id);
        else waiting.session.sendData(blockIndex,id,data,dataOffset,dataLength);
    }
    @Override
    public void accept(Integer ident)
    { boolean isFirst=ident.intValue()==headId;
        StreamReceiveTask task;
        if (isFirst)
        { task=head;
            head=null;
        }
        else
        { if (overflow==null) return;
            // An id other than headId with no overflow map returns early and leaves data
            // untouched; an id missing from overflow gives a null task.
            task=(StreamReceiveTask)overflow.remove(ident);
        }
        // A missing or not-ready waiter marks the whole block done instead of being resumed.
        if (task==null || !task.isReady())
            markDone();
        else task.resumeWith(this);
        if (data!=null) data=EMPTY;
    }
    @Override
    public String describe()
    { return data==null?"Ping block":"Block("+blockIndex+")";
    }
    @Override
    protected void onReset()
    { HashArrayMap outstanding= owner2.pendingRequests;
        if (head!=null)
        { outstanding.remove(new Integer(headId));
            head=null;
        }
        if (overflow!=null)
        { Cursor iter=overflow.iterator3();
            while (iter.hasNext()) outstanding.remove((Integer)iter.next());
            overflow=null;
        }
    }
}
