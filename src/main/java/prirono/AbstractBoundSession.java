/*
 * Abstract Binding base that passes a parent connection and header length up to Binding.
 */
package prirono;

public abstract class AbstractBoundSession extends Binding
{

    public AbstractBoundSession(Connection2 parent, int headerLen)
    {
        super(parent, headerLen);
    }
}
