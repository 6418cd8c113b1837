package prirono.platform;

import prirono.Disposable;
import prirono.Finishable;
import prirono.HttpResponse;
import prirono.p.cjava.noobfs.AuthenticateException;

/**
 * Base class for authenticators.
 */
public abstract class AuthenticatorBase extends Disposable implements Finishable {

	/**
	 * Supplies no credentials by default.
	 */
	public final String authenticate(HttpResponse response)
			throws AuthenticateException {
		return null;
	}

}
