/*
 * Keeps a running minimum and maximum for each integer index in two parallel arrays, sized from
 * the owner's registry capacity. update folds a value into both bounds, and setSingle sets or
 * clears one index; both grow the arrays first when the index is past their end.
 */
package prirono;

/**
 * Tracks a minimum and maximum per index. The arrays are sized to owner.registry.getCapacity().
 */
public final class MinMaxTracker
{ private ChannelSet owner;
    long[] mins;long[] maxs;
    final void update(int cnt,long val)
    { ensureCapacity(cnt);
        mins[cnt]=Math.min(mins[cnt],val);
        maxs[cnt]=Math.max(maxs[cnt],val);
    }
    /**
     * Grows both arrays to the registry's current capacity and copies the old values; the added
     * slots start at 0.
     */
    private final void ensureCapacity(int cnt)
    { if (cnt>=mins.length)
        { long[] nmins=new long[owner.registry.getCapacity()];
            long[] nmaxs=new long[owner.registry.getCapacity()];
            if (cnt>=nmins.length) Assert.checkQuietWithMessage(false,"{%]W3C"+cnt+"{%]+iy"+owner.registry.describe());
            System.arraycopy(mins,0,nmins,0,mins.length);
            System.arraycopy(maxs,0,nmaxs,0,maxs.length);
            mins=nmins;
            maxs=nmaxs;
            if (cnt>=mins.length) Assert.checkQuietWithMessage(false,"{%]NE7"+cnt+"{%]bJi"+mins.length);
        }
    }
    public MinMaxTracker(ChannelSet owner)
    { this.owner=owner;
        mins=new long[this.owner.registry.getCapacity()];
        maxs=new long[this.owner.registry.getCapacity()];
    }
    public void setSingle(int i,long val)
    { ensureCapacity(i);
        // Long.MIN_VALUE clears the index to an empty range, so the next update sets both bounds:
        // setSingle(i, MIN_VALUE) followed by update(i, 5) leaves min 5 and max 5.
        if (val==Long.MIN_VALUE) { mins[i]=Long.MAX_VALUE; maxs[i]=Long.MIN_VALUE; }
        else mins[i]=maxs[i]=val;
    }
}
