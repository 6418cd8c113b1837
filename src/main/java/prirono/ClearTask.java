/*
 * Runnable that clears the owner's source by passing a null callback to BoundedStream.setSource.
 */
package prirono;

public class ClearTask implements Runnable
{
 public void run(){BoundedStream.setSource(owner,(Callback2)null);}

 ClearTask(BoundedStream owner)
 {
  this.owner = owner;
 }

 final BoundedStream owner;
}
