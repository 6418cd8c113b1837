package prirono;

/**
 * Runs when the HTTP request of an InfoRequest has its answer: a 200 answer hands its body to the
 * poll connection and ends the InfoRequest well; any other fails it with 40104.
 */
public class ConnectTask7 implements Runnable {
    final InfoRequest request;

    ConnectTask7(InfoRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        HttpResponse response = request.pending.getBuffer();
        if (response != null && response.getStatusCode() == 200) {
            HttpPollConnection.deliver(InfoRequest.ownerOf(request), response.current());
            InfoRequest.isAcceptable(request, 40001);
        } else {
            Log2.log((Object) (request + ": " + (response == null ? "no response" : response.getStatusLine())), 10, "{%]Rt/");
            InfoRequest.isAcceptable(request, 40104);
        }
    }

    @Override
    public String toString() {
        return "answer " + request;
    }
}
