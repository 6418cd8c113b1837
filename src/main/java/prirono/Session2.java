/*
 * A named session that accepts object-sink listeners, queues runnables and exposes its
 * Connection2.
 */
package prirono;

public interface	Session2 {
	String getName();
	
	void	addListener(prirono.ObjectSink listener);
	
	boolean enqueue(java.lang.Runnable runnable);
	
	Connection2 getConfig();

}
