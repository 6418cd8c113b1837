/*
 * If the HTTP stream session is not done and its stream status is not OK, it logs the status code
 * and whether it is a stopping code, then passes that code to checkOpen.
 */
package prirono;

public class ReconnectTask3 implements Runnable {

    final HttpStreamSession connection;

    ReconnectTask3(HttpStreamSession connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        if (!connection.isDone() && !StatusCodes.isOk(HttpStreamSession.getStream(connection)))
        {
            Log2.log((Object)("{%]THg" + connection + "{%]KIN" + HttpStreamSession.getStream(connection) + "{%]35G" + StatusCodes.isStoppingCode(HttpStreamSession.getStream(connection).getCode())), 10, "{%]R0P");
            HttpStreamSession.checkOpen(connection, HttpStreamSession.getStream(connection).getCode());
        }
    }
}
