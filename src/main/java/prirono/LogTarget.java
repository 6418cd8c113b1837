/*
 * Base log sink and time source. Subclasses supply currentTime2, which currentTime returns
 * unchanged; dispatch runs a task inline on the caller's thread; formatTime renders a millisecond
 * time as a compact ISO-style stamp.
 */
package prirono;

import prirono.util.IsoDateTime;
import prirono.util.TextAppender;

public abstract class LogTarget implements TimeSource, LogSink, Startable {
    
    public void dispatch(PendingTask task) {
        task.run();
    }
    
    @Override
    public abstract long currentTime2();
    
    public static String formatTime(long time) {
        return new IsoDateTime(time).format("yyyyMMdd'T'HHmmss.SSS");
    }
    
    @Override
    public boolean isAdvancing() {return true;}
    
    @Override
    public final long currentTime() {
        return currentTime2();
    }
    
    public boolean isVerbose() {
        return true;
    }

    public void describe(TextAppender re) {
        // By default describe reports that no logging information is kept.
        re.appendOrNull("\n"+this+" does not keep logging information");
    }
    
    public static final RequestFactory defaultSink = new DefaultProvider();
}
