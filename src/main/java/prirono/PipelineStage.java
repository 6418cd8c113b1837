/*
 * Named stage that creates, attaches and closes handlers for a MultiPartLoader; subclasses supply
 * all three steps.
 */
package prirono;

public abstract class PipelineStage {

    public final String name;

    PipelineStage(String id) {
        this.name = id;
    }

    abstract TimedNode createHandler(MultiPartLoader windowLoader);

    abstract void attachHandler(TimedNode handler);

    abstract void closeSession(MultiPartLoader windowLoader);
}
