package prirono;

/**
 * A registration of a connection with a selector (see AbstractRelay): it holds the connection as
 * its value, takes the interest set through setLimit and reports the ready set through size. The
 * bits are 1 accept, 2 connect, 4 read, 8 write.
 */
public interface ValueEntry {
    public Object getValue();

    public void setValue(Object value);

    /**
     * The ready set of the last selection.
     */
    public int size();

    /**
     * Sets the interest set.
     */
    public void setLimit(int interest);

    /**
     * Ends the registration.
     */
    public void close();

    public default void cancel() {
        close();
    }
}
