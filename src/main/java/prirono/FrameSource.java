package prirono;

/**
 * Yields frames one at a time. next() gives null when the source failed; getError() then holds
 * the status code of the failure.
 */
public interface FrameSource
{
    AbstractFrame next();

    int getError();
}
