/*
 * Closes, with the loader as the argument, the session of each non-null slot of a MultiPartLoader;
 * null slots are skipped.
 */
package prirono;

public class ArrayNotifier implements Runnable
{

	final MultiPartLoader owner;

	ArrayNotifier(final MultiPartLoader owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void run()
	{
		for (int i = 0; i < MultiPartLoader.getSlots(owner).length; i++)
		{
			if (MultiPartLoader.getSlots(owner)[i] != null)
			{
				MultiPartLoader.getSlots(owner)[i].closeSession(owner);
			}
		}
	}

}
