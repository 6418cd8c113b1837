package prirono;

/**
 * Declares no members of its own beyond TaskQueue2.
 */
public interface SslChannel extends TaskQueue2 {
}
