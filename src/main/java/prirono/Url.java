/*
 * Parses and holds a URL as scheme, host, port and UrlAddress path. The scheme is taken before
 * "://"; when it is absent, http and port 80 are assumed unless parsing is strict. Unless the
 * scheme's default port is -1, the host text is cut off at the first '/' or '?'. The scheme is
 * normalized and interned so getDefaultPort can compare it with ==. Equality and hashing ignore
 * case in scheme and host.
 */
package prirono;

import prirono.util.ParseException2;
import prirono.util.PropertyDump;
import prirono.util.XmlChild;
import prirono.util.xml.XmlElement;

public final class Url implements XmlElement
{
	public Url(final String urlString) throws ParseException2 
	{
		this(urlString,/*strict*/false);
	}
	
	public Url( final String spec,
	            final boolean strict
	) throws ParseException2 {
	  // Null input and spaces are rejected before any parsing.
	  if ( spec == null )
		  throw new ParseException2("Null is not a valid url");
	  
	  if ( spec.indexOf(' ') != -1 )
		  throw new ParseException2("Urls cannot contain spaces (use %20) '"+spec+"'");
		
		int scheme_end = spec.indexOf("://");
		
		int start, port; 
		if ( scheme_end < 0 ) {
		  if ( strict )
			  throw new ParseException2("Not a strictly valid url \""+spec+"\"");
		  
			scheme = "http"; // default
			start  = 0;
			port   = 80;
		} else {
			start  = scheme_end + 3;
			scheme = PropertyDump.normalize(spec.substring(0, scheme_end)).intern();
			port   = getDefaultPort();
		}
		
		// The file and dir schemes have default port -1, so no host is parsed and everything after
		// "://" becomes the path.
		if ( port != -1 ) {
		
			int end = spec.indexOf('/',start);
			// skip slashes directly in front of the host
			while ( end == start ) {
			  ++start;
			  end = spec.indexOf('/',start);
			}
			
			{
				// check for end-of-host markers
				int e3 = spec.indexOf('?',start);
				if ( e3 != -1 && (end < 0 || e3 < end ) )
					end = e3;
			}
			
			if ( end < 0 )
				end = spec.length();
			
			String hostAndPort = spec.substring(start,end);
			
			// HostPort receives the scheme's default port together with the host text, and host
			// and port are read back from it.
			HostPort hp = new HostPort(port,hostAndPort);
			
			host = hp.getHost();
			this.port = hp.getPort();
			
			start = end;
			
		} else {
			this.port  = -1;
			
		}
		
		// An empty remainder gives an empty UrlAddress.
		path = start == spec.length() ? new UrlAddress() : new UrlAddress( spec.substring(start) );
	}
	
	public Url(final String scheme,final HostPort hostAndPort,final UrlAddress path) {
		this(scheme,hostAndPort.getHost(),hostAndPort.getPort(),path);
	}
	
	public Url(
			final String scheme,
			final String host,
			final int    port,
			final UrlAddress path
	) {
		Assert.check( scheme != null && host != null);
		
		this.scheme     = PropertyDump.normalize(scheme).intern();
		this.host       = HostPort.bracketIpv6(host);
		this.port       = port;
		
		this.path       = new UrlAddress(path);
	}
	
	public Url(final Url url,final UrlAddress path) {
		this.scheme     = url.scheme;
		this.host       = url.host;
		this.port       = url.port;
		
		this.path       = new UrlAddress(path);
	}

	public Url(final Url url) {
		this(url,url.path);
	}
	
	@Override
	public XmlChild getChild(String name)
	{
		return null;
	}
	
	@Override
	public String toString() 
	{
		final String tmp;
		if ( scheme.length() == 0 ) {
			tmp = "/";
		} else {
			tmp = scheme+"://";	
		}
		
		final String auth = getAuthority();
		final String s = path.toString();
		
		return s.length() == 0 || s.charAt(0) != '/'
			? tmp + auth + "/" + s
			: tmp + auth + s;
	}
	
	public boolean	equals( final Object o) {
		if ( o instanceof Url ) {
			final Url url = (Url)o;
			return port ==url.port 
			       && scheme.equalsIgnoreCase(url.scheme)
			       && host.equalsIgnoreCase(url.host)
			       && path.equals(url.path);
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		// Each part ignores case the way equals does, so "HTTP" and "http" hash alike.
		return ignoreCaseHash(scheme) + ignoreCaseHash(host) + port + path.hashCode();
	}
	
	private static int ignoreCaseHash(final String s) {
		int h = 0;
		for ( int i = 0; i < s.length(); ++i )
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
		return h;
	}
	
	public String   getHost() 
	{
		return host;
	}
	
	public String   getAuthority() 
	{
		// The port is left out when it equals the scheme default: http on 80 gives "host", while
		// http on 8080 gives "host:8080".
		return port == getDefaultPort() 
		       ? host
		       : host + ":" + port;
	}
	
	public String   getPath() 
	{
		return this.path.getPath();
	}
	
	public int      getDefaultPort()
	{
		// These == checks depend on scheme being interned, which every constructor does or copies.
		// Any scheme starting with rtmp gets 1935, and unknown schemes fall back to 80.
		if ( scheme == "http" ) {
			return 80;
		} else if ( scheme == "https" ) {
			return 443;
		} else if ( scheme == "file" || scheme == "dir" ) {
			return -1; // no port
		} else if ( scheme.startsWith("rtmp") ) {
			return 1935;
		} else if ( scheme == "rtsp" ) {
			return 554;
		} else {
			return 80;
		}
	}
	
	public HostPort getHostAndPort() 
	{
		return new HostPort(this.host,this.port);
	}
	
	
	@Override
	public boolean  hasAttribute(String name) 
	{
		return this.path.hasAttribute(name);
	}
	
	@Override
	public String   getAttribute(String name) throws ParseException2 
	{
		return this.path.getAttribute(name);
	}
	
	@Override
	public String getAttribute(String name,String def) 
	{
		return this.path.getAttribute(name,def);
	}

	public void setHost(String h)
	{
		host = HostPort.bracketIpv6(h);
	}
	
	private String scheme = "";
	private String host   = "";
	private int    port   =  0;
	private final UrlAddress path;
}
