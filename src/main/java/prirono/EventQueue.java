package prirono;

/**
 * The queue of events a ConnectionListener is handed on connect and on disconnect.
 */
public interface EventQueue {
}
