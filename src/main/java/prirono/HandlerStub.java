/*
 * Provides an empty final implementation of the prirono.util.Handler interface.
 */
package prirono;

public final class HandlerStub implements prirono.util.Handler {}
