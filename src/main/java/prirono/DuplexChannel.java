package prirono;

/**
 * Combines StreamEndpoint and DuplexStream without adding members.
 */
public abstract interface DuplexChannel extends StreamEndpoint, DuplexStream {}
