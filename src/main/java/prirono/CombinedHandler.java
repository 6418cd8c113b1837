/*
 * Joins TaskQueue2 and FetchProvider into one type, with no members of its own.
 */
package prirono;

public interface CombinedHandler extends TaskQueue2, FetchProvider
{
}
