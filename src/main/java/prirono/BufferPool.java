/*
 * Pools fixed-size byte arrays so callers can reuse them: acquire hands out a free slot and
 * release gives it back, matching the array by identity. Slot 0 is allocated up front, later slots
 * are allocated on first use, and when every slot is taken both parallel arrays double in size.
 * Slot state is read and changed only while holding the lock object.
 */
package prirono;

public final class BufferPool
    {
    private final MonitorLock lock=MonitorLock.create(this);
    private byte[][] buffers=new byte[1][];
    private boolean inUse[]=new boolean[1];
    private final int bufferSize;
    
    public byte[] acquire()
        {
        byte[] buf;
        synchronized(lock)
            {
            if (inUse[0])
                {
                for (int i=1;i<buffers.length;i++) 
                    {
                    if (!inUse[i]) {inUse[i]=true; return buffers[i]==null ? (buffers[i]=new byte[bufferSize]) : buffers[i];}
                    }
                // Every slot is busy, so both arrays double. For example, with 2 slots both in use
                // they grow to 4, slot 2 is returned, and slot 3 stays null until the loop above
                // fills it.
                int expand=buffers.length;
                Log2.log((Object)("{%]la6"+buffers.length+"{%]dzd"+(buffers.length*2)),15,"{%]CE3");
                byte[][] temp=new byte[buffers.length*2][];
                inUse=new boolean[inUse.length*2];
                // Every old slot was busy when growth started, so each copied slot is marked in
                // use again in the new flag array.
                for (int i=0;i<buffers.length;i++) {temp[i]=buffers[i]; inUse[i]=true;}
                buffers=temp;
                inUse[expand]=true;
                buf=(buffers[expand]=new byte[bufferSize]);
                }
            else {inUse[0]=true; buf=buffers[0];}
            }
        return buf;
        }
    public void release(byte[] buf)
        {
        synchronized(lock)
            {
            if (buffers[0]!=buf)
                {
                for (int i=1;i<buffers.length;i++) if (buffers[i]==buf) 
                    {
                    inUse[i]=false; return;
                    }
                // Releasing an array this pool never handed out fails the assertion.
                Assert.check(false);
                }
            else inUse[0]=false;
            }
        }
    public BufferPool() {this(65536);}
    public BufferPool(int bufferSize) 
        {
        this.bufferSize=bufferSize;
        this.buffers[0]=new byte[bufferSize];
        }
    }
