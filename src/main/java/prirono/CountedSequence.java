package prirono;

public class CountedSequence implements Sized
{
    int current;
    int remaining;
    private final int step;
    
    /**
     * Returns -1 once remaining is zero. For example, (5, 3, 2) yields 5, 7, 9 and then -1 from
     * then on.
     */
    public int next()
    {
        int r = -1;
        if (remaining != 0)
        {
            --remaining;
            r = current;
            current += step;
        }
        return r;
    }

    CountedSequence(int current, int remaining, int step)
    {
        this.step = step;
        this.current = current;
        this.remaining = remaining;
    }
}
