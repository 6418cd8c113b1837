package prirono;

/**
 * Posted by a ConnectionPool that found nothing to connect: runs another scheduling cycle, which
 * asks the pool again.
 */
public class RetryTask3 implements Runnable
{
    final ConnectionPool pool;

    RetryTask3(ConnectionPool pool)
    {
        this.pool = pool;
    }

    @Override
    public void run()
    {
        pool.drive();
    }
}
