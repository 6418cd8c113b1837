package prirono;

/**
 * The first listener of a StreamSession: while proxy debugging is on, logs each item the session
 * hands out, with the session's name and status.
 */
public class StatusLogTask implements ObjectSink
{
    final StreamSession owner;

    StatusLogTask(StreamSession owner)
    {
        this.owner = owner;
    }

    @Override
    public void accept(Object value)
    {
        if (StreamSession.isAvailable())
        {
            Log2.log((Object)(owner.getName() + ": " + value + " (" + StatusCodes.describeStatus(owner) + ")"),
                    15, "{%]6Bm");
        }
    }
}
