package prirono;

/**
 * Setting that is enabled only for the nodes that accepts lets through.
 */
public abstract class NodeFilter extends Setting
{
    NodeFilter(String name, int id)
    {
        super(name, id);
    }

    public abstract boolean accepts(Node n);

    @Override
    public boolean isEnabled(Node n)
    {
        return accepts(n);
    }
}
