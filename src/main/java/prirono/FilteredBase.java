package prirono;

public abstract class FilteredBase extends TaskGroup implements ReadyCheck
{ public static boolean isNullOrReady(DataListener l)
    { return l==null||(l instanceof ReadyCheck && ((ReadyCheck)l).isReady());
    }
    protected FilteredBase(Connection2 shutdownOnFail)
    { super(shutdownOnFail);
    }
}
