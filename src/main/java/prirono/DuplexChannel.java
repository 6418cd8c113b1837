package prirono;

/**
 * Combines StreamNode and DuplexStream without adding members.
 */
public abstract interface DuplexChannel extends StreamNode, DuplexStream {}
