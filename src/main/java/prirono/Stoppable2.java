/*
 * A single-method contract for anything that can be told to stop.
 */
package prirono;

public interface Stoppable2 {public void stop();}
