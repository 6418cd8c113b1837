/*
 * Supplies the stock platform behaviour that the concrete platforms build on: errors are written
 * as stack traces into a TextAppender, and sinks and buffers are built from NIO-backed connection
 * factories. All three methods are final, so every subclass (d, e and f) shares them unchanged.
 */
package prirono.codec;

import java.io.PrintWriter;

import prirono.ChannelManager2;
import prirono.ConnectionFactory4;
import prirono.ConnectionFactory6;
import prirono.ConnectionFactory7;
import prirono.ConnectionOpener;
import prirono.NioProvider;
import prirono.util.AppenderWriter;
import prirono.util.TextAppender;
import prirono.util.xml.XmlElement2;

/**
 * The default Platform simply does what <em>we think</em> it most sensible. 
 */
public class DefaultPlatform extends PlatformSupport {

    @Override
    public final void reportError(TextAppender writer, Throwable t) {
        // The PrintWriter is created without auto-flush, so the trace may sit in its buffer until
        // the explicit flush below.
        PrintWriter wr = new PrintWriter(new AppenderWriter(writer), false);
        t.printStackTrace(wr);
        // Without this flush, part or all of the trace could stay in the PrintWriter and never
        // reach the appender.
        wr.flush();
    }

    @Override
    public final ConnectionFactory6 createSink() {
        // Every call builds a new factory around a new NioProvider; nothing is cached or shared
        // between calls.
        return new ConnectionFactory7(new NioProvider());
    }
    
    @Override
    public final ConnectionFactory4 createBuffer(XmlElement2 config, int capacity) {
        // config and capacity go straight into the ChannelManager2; they are not checked here.
        return new ConnectionOpener(new ChannelManager2(config, capacity));
    }

}
