/*
 * Base class for platform services. It fixes defaults that subclasses may override: no buffer or
 * sink factory (null), no thread dump (null), wall-clock time, "NA" as extra info, and -1 as the
 * heap figure. reportError is the only method a subclass must implement.
 */
package prirono.codec;

import prirono.ConnectionFactory4;
import prirono.ConnectionFactory6;
import prirono.OctoThread2;
import prirono.platform.LogBootstrap;
import prirono.util.TextAppender;
import prirono.util.xml.XmlElement2;

public abstract class PlatformSupport {
    public abstract void reportError(TextAppender writer, Throwable t);

    /**
     * A null result means this platform provides no buffer factory; callers have to cope with
     * that.
     */
    public ConnectionFactory4 createBuffer(XmlElement2 config, int capacity) {
        return null;
    }
    
    public String dumpThread(Thread t) {
        return null;
    }

    public long getTimeMillis() {
        return System.currentTimeMillis();
    }

    public String getExtraInfo() {
        return "NA";
    }
            
    public ConnectionFactory6 createSink() {
        return null;
    }

    public String getTimeSource() {
        return "System.currentTimeMillis()";
    }

    public long getHeapUsed() {
        // -1 stands for "heap usage unknown".
        return -1;
    }

    public String getPlatformDescription() {
        // The extra info comes from the platform that LogBootstrap returns, not from this object's
        // own getExtraInfo.
        return "Platform: " + LogBootstrap.getPlatform().getExtraInfo();
    }

    public String getHostInfo() {
        // By default the host info is the slot description from OctoThread2, not anything specific
        // to this platform.
        return OctoThread2.describeSlots();
    }

}
