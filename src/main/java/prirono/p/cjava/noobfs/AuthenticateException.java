/*
 * Checked exception whose message can carry a numeric error code appended to it.
 */
package prirono.p.cjava.noobfs;

public final class AuthenticateException extends Exception {

    public AuthenticateException(final String message, final int errorCode) {
        // The code is appended with no separator, so message "x" and code 5 give "x5".
        this(message + errorCode);
    }

    public AuthenticateException(final String message) {
        super(message);
    }

}
