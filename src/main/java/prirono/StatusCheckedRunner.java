/*
 * Guards a task behind the state of a writer's request. If the request isn't connected, its
 * message is logged and the writer completes with the request's own code. If it is connected but
 * the response status isn't 200, the response and a 256-byte slice of its body are logged and the
 * writer completes with 40104. Only a 200 response runs the wrapped task.
 */
package prirono;

public class StatusCheckedRunner implements Runnable
    {
    final HttpWriter owner;
    private final Runnable task;
    @Override
    public void run()
        {
        if (!HttpWriter.requestOf(owner).isConnected()) 
            {
            Log2.log((Object)("{%]sgx"+HttpWriter.requestOf(owner)+"{%]HfP"+HttpWriter.requestOf(owner).getMessage()),10,"{%]kIw");
            HttpWriter.completeWriter(owner,HttpWriter.requestOf(owner).getCode());
            }
        else
            {
            HttpResponse response=HttpWriter.requestOf(owner).getBuffer();
            if (response.getStatusCode()==200) task.run();
            else
                {
                Log2.log((Object)("{%]oJJ\n"+response+"\n{%]02O"+HttpWriter.requestOf(owner).describe()),10,"{%]kIw");
                String text=response.getBody().slice(256).toText();
                Log2.log((Object)("{%]zT2\n"+text+"\n{%]02O"+HttpWriter.ownerOf(owner).describe()),10,"{%]kIw");
                HttpWriter.completeWriter(owner,40104);
                }
            }
        }
    StatusCheckedRunner(HttpWriter owner,Runnable trigger) {this.owner=owner; this.task=trigger;}
    }
