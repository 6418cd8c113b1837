package prirono;

/**
 * The read under way for a ReceiveDataTask, and the callback that handles it. ReadTask2 replaces
 * the read with a new one on the same buffer when the reply is not complete yet.
 */
public class TaskHolder {
	FlowController source;
	Runnable callback;
}
