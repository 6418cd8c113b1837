/*
 * Walks the pool's ready queue while the pool stays active and dispatches each item to one buffer
 * node. An item goes first to a node pinned by the previous dispatch if that node can take it.
 * Otherwise it goes to the eligible node with the lowest score. The method returns true at once
 * when no node passes the timeout filter. It otherwise returns whether the last unplaced item
 * found no node able to take it.
 */
package prirono;

import prirono.collection.util.SeekableCursor;

public final class ChunkScheduler implements PacketHandler
{
	@Override
	public boolean assignChunks(AbstractScheduler pool, BufferNode[] arr, boolean tightTimeouts)
	{
		BufferNode pinned = null;
		// Nodes qualify only when their timeoutDelay is at most this bound, so without
		// tightTimeouts only nodes at zero or below are used.
		int maxTimeoutDelay = tightTimeouts ? 3599999 : 0;
		SeekableCursor iter = pool.readyQueue();
		boolean pendingWindowUpdate = false;
		while ((pool.isActive()) && iter.hasNext())
		{
			QueuedItem queuedItem = (QueuedItem)iter.next();
			int reqSize = queuedItem.getWeight();
			// A pin lasts for one item only and skips the scoring loop below.
			if (pinned != null && pinned.canTake(queuedItem))
			{
				pool.dispatch(queuedItem, pinned, "{%]+WT", iter);
				pinned = null;
			}
			else
			{
				boolean hasWindow = false;
				BufferNode bestConn = null;
				int bestScore = 0;
				for (int i = 0; i < arr.length; ++i)
				{
					BufferNode timedConnection = arr[i];
					if (timedConnection.timeoutDelay <= maxTimeoutDelay)
					{
						if (!timedConnection.canTake(queuedItem))
						{
							// Records that an eligible node exists but cannot take this item right
							// now.
							hasWindow = true;
						}
						else
						{
							// The lowest score wins and ties keep the earlier node; for example,
							// delayFor 120 minus config size 20 gives 100, which beats a node
							// scoring 150.
							int sendTime = timedConnection.delayFor(reqSize) - timedConnection.config.size();
							if (bestConn == null || bestScore > sendTime)
							{
								bestScore = sendTime;
								bestConn = timedConnection;
							}
						}
					}
				}
				if (bestConn != null)
				{
					if (tightTimeouts)
					{
						pool.dispatch(queuedItem, bestConn, "{%]N5m", iter);
						// On this status the item is offered back to the pool and scheduling stops
						// with false.
						if (bestConn.getStatus() == 10006)
						{
							pool.offer(queuedItem);
							return false;
						}
					}
					else if (bestConn.strikeCount >= 3 && !iter.hasNext())
					{
						// On the last ready item, with three or more strikes, the item is paired
						// with the next pending item on the same node. If next weighs 50 against
						// reqSize 100, the current item is sent first; if next weighs 40, next
						// goes first.
						QueuedItem next = pool.nextPending();
						if (!next.isExpired() && next.getWeight() * 2 >= reqSize)
						{
							pool.dispatch(queuedItem, bestConn, "{%]N4L" + bestScore, iter);
							pool.dispatch(next, bestConn, "{%]xMP", null);
						}
						else
						{
							pool.dispatch(next, bestConn, "{%]RFK", null);
							pool.dispatch(queuedItem, bestConn, "{%]XDq" + bestScore, iter);
						}
						pool.offset += arr.length;
						return pendingWindowUpdate;
					}
					else
					{
						pool.dispatch(queuedItem, bestConn, "{%]N4L" + bestScore, iter);
						// Above three strikes, the same node gets first claim on the next item.
						if (bestConn.strikeCount > 3)
						{
							pinned = bestConn;
						}
					}
				}
				else
				{
					// No node passed the timeout filter at all.
					if (!hasWindow)
					{
						return true;
					}
					// Checked once per call; the flag stays set only if no node, whatever its
					// timeout, can take the item.
					if (!pendingWindowUpdate)
					{
						pendingWindowUpdate = true;
						for (int i = 0; i < arr.length; ++i)
						{
							BufferNode timedConnection = arr[i];
							if (timedConnection.canTake(queuedItem))
							{
								pendingWindowUpdate = false;
								break;
							}
						}
					}
				}
			}
		}
		return pendingWindowUpdate;
	}
}
