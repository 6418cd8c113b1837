/*
 * Task that can be opened and closed and reports its Connection2.
 */
package prirono;

public interface ManagedTask {

	void open();

	void close();

	Connection2 getConfig();

}
