package prirono;

public final class ForwardingFilter extends NodeFilter
{
    ForwardingFilter(String filterBase, int flags)
    {
        super(filterBase, flags);
    }
    
    
    
    /**
     * Only OctostreamAddress nodes pass this filter.
     */
    public boolean accepts(Node n)
    {
        return n instanceof OctostreamAddress;
    }
}
