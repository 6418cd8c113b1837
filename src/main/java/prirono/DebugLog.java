/*
 * Logging sink interface with a timestamp source, an adjustable level, plain and data-carrying log
 * calls, and shutdown.
 */
package prirono;

public interface DebugLog
{
    public long getTimestamp();

    public void setLevel(int level);

    public void log(Object view, String format, int severity, String caller);

    public void logWithData(Object data, String format, int severity, String caller, Object args);

    public void shutdown();
}
