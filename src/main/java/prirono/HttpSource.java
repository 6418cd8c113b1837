/*
 * Task queue and handler that also exposes the StreamSource of its request.
 */
package prirono;

public interface HttpSource extends TaskQueue2, CombinedHandler2
{
	StreamSource getRequest();
}
