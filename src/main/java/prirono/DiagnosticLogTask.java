/*
 * Runnable that logs, at info level, whether the code of its holder's source counts as a stopping
 * code.
 */
package prirono;

public class DiagnosticLogTask implements Runnable
{
    final ReceiveDataTask owner;
    final private TaskHolder holder;

    @Override
    public void run()
    {
        Log2.log((Object) ("{%]zBq" + StatusCodes.isStoppingCode(holder.source.getCode())), 15, "{%]r6R");
    }

    DiagnosticLogTask(ReceiveDataTask kk, TaskHolder qk)
    {
        owner = kk;
        holder = qk;
    }
}
