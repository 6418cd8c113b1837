/*
 * Flag option that is enabled only for UdpEndpoint nodes; null or any other node gives false.
 */
package prirono;

public class TypedFilterSource extends BooleanFlagOption
{
	TypedFilterSource(final String name, final int id)
	{
		super(name, id, null);
	}

	@Override
	public boolean isEnabled(final Node url)
	{
		return url instanceof UdpEndpoint;
	}
}
