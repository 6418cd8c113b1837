/*
 * A session factory that builds a WindowController from the log options and connection settings,
 * ignoring the clock.
 */
package prirono;

public class ProtocolFactory2 implements SessionFactory
    {
    ProtocolFactory2() {}
    @Override
    public DataChannel create(LogOptions config,ConnectionSettings HGSettings,Clock timer)
        {return new WindowController(config,HGSettings);}
    }
