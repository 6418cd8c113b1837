/*
 * Runs onSuccess when the request status is 40001; any other status is passed to
 * SecureSession.dispatch with the owner.
 */
package prirono;

public class ConditionalRunner2 implements Runnable
{

	@Override
	public void run() {
		if (request.getStatus() != 40001)
			SecureSession.dispatch(owner, request.getStatus());
		else
			onSuccess.run();

	}
	
	ConditionalRunner2(SecureSession secureSession, AbstractTimedTask request,
			Runnable onSuccess)
	{
	    owner = secureSession;
	    this.request = request;
	    this.onSuccess = onSuccess;
	}
	
	final SecureSession owner;
	private final AbstractTimedTask request;
	private final Runnable onSuccess;
}
