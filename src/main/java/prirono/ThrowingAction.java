/*
 * Action like Runnable, except that run may throw any Throwable, checked ones included.
 */
package prirono;

public interface ThrowingAction {
	void run() throws Throwable;
}
