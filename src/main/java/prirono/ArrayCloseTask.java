/*
 * Runnable that logs once, then resets and reads the current value of each backoff held by its
 * ReconnectManager owner.
 */
package prirono;

public class ArrayCloseTask implements Runnable
{
    final ReconnectManager owner;

    @Override
    public void run()
    {
        Log2.log((Object) "{%]fP6", 15, "{%]Zl8");
        // The loop runs over the pools array's length but indexes the backoffs array, so backoffs
        // must hold at least as many entries.
        for (int i = 0; i < ReconnectManager.getPools(owner).length; i++)
        {
            ReconnectManager.getBackoffs(owner)[i].reset();
            ReconnectManager.getBackoffs(owner)[i].currentLong();
        }
    }

    ArrayCloseTask(ReconnectManager w)
    {
        owner = w;
    }
}
