/*
 * Node for an unresolvable result with an optional reason. It has no parent, rebinds to itself,
 * prints as unknown(reason), and serializes to an "unknown" XML element. Any stream or transfer it
 * creates carries status 40003. UNKNOWN is a shared instance with an empty reason.
 */
package prirono;

import prirono.collection.util.HashArrayMap;
import prirono.util.OctoBuffer;
import prirono.util.TextAppender;
import prirono.util.xml.XmlNode;

public final class	UnknownResult extends ResolvableNode
{
	public UnknownResult(String reason) {
		super(null);
		this.reason = reason;
	}

	public static final ResolvableNode UNKNOWN = new UnknownResult("");
	
	@Override
	protected boolean	matches(Object o) {
		// Only the identical instance matches, so two results with the same reason do not match
		// each other.
		return o == this;
	}
	
	@Override
	public ResolvableNode rebind(final TransformOption m) {		
		return this;
	}
	
	@Override
	public Node	getParent() {
		return null;
	}
	
	@Override
	public TextAppender transform(final TextAppender dst) {
		return dst.appendOrNull("unknown(")
		          .appendOrNull(reason)
		          .appendOrNull(")");
	}
	
	@Override
	public StreamNode createStream(final ConnectionContext session) {
		final NodeStream ret = new NodeStream(session,this);
		ret.setState(40003);
		return ret;
	}
	
	@Override
	public TransferSession connect( final ConnectionContext p,
                         final ConnectOptions  optimicstick,
                         final OctoBuffer      tableboard
	) { 
		return TransferSession.create(p,this,40003);
	}
	
	@Override
	protected XmlNode		toXml(HashArrayMap attrs) {
		
		if ( reason != "" )
			attrs.put("why",reason);
		
		return new XmlNode("unknown",attrs);
	}
	
	@Override
	public int getPriority() {
		return 1000;
	}
	
	@Override
	public int hashCode() {
		return 0;
	}

	
	final String reason;
}
