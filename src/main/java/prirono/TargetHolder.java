/*
 * Write-once holder: the first non-null Problem2 passed to setTarget is kept and later calls are
 * ignored.
 */
package prirono;

public final class TargetHolder implements TargetHolderInterface
{
    private Problem2 target;
    
    public void setTarget(Problem2 p)
    {
        if (this.target == null) this.target = p;
    }

    public Problem2 getTarget()
    {
        return target;
    }
}
