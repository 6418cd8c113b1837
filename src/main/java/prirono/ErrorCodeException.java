/*
 * Abstract runtime exception base whose static errorCode returns 5 for any throwable, without
 * looking at its argument.
 */
package prirono;

public abstract class ErrorCodeException extends RuntimeException {
	public static int errorCode(Throwable e) {
		return 5;
	}

}
