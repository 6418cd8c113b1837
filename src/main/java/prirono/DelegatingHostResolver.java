/*
 * Resolves host names: a literal address becomes a single IpAddress directly, and any other name
 * goes to the wrapped resolver.
 */
package prirono;

import java.net.UnknownHostException;

import prirono.util.ParseException;

public final class DelegatingHostResolver implements HostResolver2
    {
    private final HostResolver2 delegate;
    @Override
    public IpAddress[] resolve(String host) throws UnknownHostException
        {
        IpAddress[] results;
        if (HostLiteralCheck.isLiteral(host))
            {
            // A literal that fails to parse surfaces as an UnknownHostException, so callers see
            // the same exception type as for a failed lookup.
            try {results= new IpAddress[] {new IpAddress(host)};}
            catch (ParseException ex) {throw new UnknownHostException(ex.toString());}
            }
        else results=delegate.resolve(host);
        return results;
        }
    public DelegatingHostResolver(HostResolver2 delegate) {this.delegate=delegate;}
    }
