package prirono;

public class ResponseTask2 implements Runnable
{
    final StreamReader reader;
    ResponseTask2(StreamReader reader)
    {
        this.reader = reader;
    }
    /**
     * Runs when StreamReader's 10 s wait ends with no data. It clears waiting, then answers the
     * held request with a 200 and the encoder's keep-alive body.
     */
    public void run()
    {
        StreamReader.setWaiting(reader,false);
        HttpResponse res = StreamReader.responseFor(reader,200,DualChannelTransport.getBuffer(StreamReader.channelOf(reader)).getZero());
        StreamReader.contextOf(reader).respond(res);
    }
}
