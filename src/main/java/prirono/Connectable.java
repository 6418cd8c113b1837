package prirono;

/**
 * Implemented by objects that can hand out the Connection2 they run on.
 */
public interface Connectable
{
    public Connection2 getConfig();
}
