/*
 * BaseTask subclass with no members of its own; all its behavior comes from BaseTask.
 */
package prirono;

public final class StubTransport extends BaseTask {
}
