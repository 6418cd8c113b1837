/*
 * Runnable that calls runHandlers on the request channel when it runs.
 */
package prirono;

public class FlushTask4 implements Runnable
{
 public void run(){target.runHandlers();}

 FlushTask4(RequestChannel target)
 {
  this.target = target;
 }

 final RequestChannel target;
}
