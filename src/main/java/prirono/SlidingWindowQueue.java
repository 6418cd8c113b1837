package prirono;

/**
 * The live entries are entries[head..tail), kept sorted by time.
 */
public final class SlidingWindowQueue
{
    Range[] entries = new Range[20];
    int head = 0;
    int tail = 0;
    
    public long latestTime()
    {
        // An empty queue returns -(2^50), a sentinel far below any real time.
        return tail==head ?
                -(1L<<50)
            :
                entries[tail-1].local;
    }
    
    int size()
    {
        return tail-head;
    }
    
    void add(Range entry)
    {
        // When full at the end, it compacts in place if more than half the array is dead front
        // space. Otherwise it allocates three times the live count, for example 60 when head is 0
        // and tail is 20. In-place copying is safe because head is greater than the live count.
        if (tail == entries.length)
        {
            Range[] q;
            if (head*2 > tail)
            {
                q = entries;
            }
            else
            {
                q = new Range[(tail-head)*3];
            }
            for (int i=0;i< tail-head;i++)
            {
                q[i] = entries[head+i];
                entries[i+head] = null;
            }
            entries=q;
            tail = tail-head;
            head = 0;
        }
        int i=tail++;
        // Insertion sort from the back. The strict > keeps equal times in arrival order.
        while (i > head && entries[i-1].local > entry.local)
        {
            entries[i]=entries[i-1];
            --i;
        }
        entries[i] = entry; 
    }
    
    void prune(long watermark)
    {
        // clean up old entries
        int up=tail-1;
        // Keeps entries no older than watermark - 6300000 (105 min), plus the newest entry older
        // than that. One entry always survives.
        while (up > head && 
                entries[up].local >= watermark-6300000L)
        {
            --up;
        }
        while (head < up)
        {
            entries[head++] = null;
        }
        // Resets to index 0 when empty, so the array is reused from the start.
        if (head == tail)
        {
            head = tail = 0;
        }
    }
    
    boolean isEmpty()
    {
        return head==tail;
    }
}
