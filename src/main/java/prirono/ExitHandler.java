/*
 * Flushes the log and then ends the JVM with status 0; the flush comes first because System.exit
 * does not return.
 */
package prirono;

public class ExitHandler implements ThrowingAction
{
	@Override
	public void run()
	{
		Log2.flush();
		System.exit(0);
	}

	ExitHandler()
	{
	}
}
