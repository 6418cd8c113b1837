package prirono;

/**
 * Runs when a StreamReader has had no request for 40 s: the reader ends with 40105.
 */
public class TimeoutHandler implements Runnable
{
    final StreamReader reader;

    TimeoutHandler(StreamReader reader)
    {
        this.reader = reader;
    }

    @Override
    public void run()
    {
        Log2.log((Object)(reader + " had no request for 40000 ms"), 10, "{%]kIw");
        StreamReader.finishReader(reader, 40105);
    }
}
