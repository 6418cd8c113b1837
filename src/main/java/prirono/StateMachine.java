/*
 * Base class driven by a status code that owns a queue of tasks and links child task queues to
 * itself with CallbackKey and SessionTask2 entries. applyStatus moves the machine into a failure
 * status once, then runs the queued tasks and onStop. swapState changes the status only between
 * running codes, and only while the machine runs. The constructor puts a FlushTask8 into the queue
 * before any other task.
 */
package prirono;

import prirono.util.Tasks;

public class StateMachine extends BaseHandler implements SslChannel
{
 protected final void attach(TaskQueue2 queue)
 {
  Runnable r = new SessionTask2(this,queue);
  queue.cancel(r);
  removeTask(r);
 }

 /**
  * Returns false if a failure status was already set; in that case nothing changes.
  */
 protected final boolean applyStatus(int code)
 {
  boolean ok = true;

  // A code that is not a failure is logged and replaced with 40025, so the status always ends up
  // as a failure.
  if (!StatusCodes.isFailureCode(code))
  {
   Log2.log((Object)("{%]wTb"+StatusCodes.describeCode(code)+"{%]ZAW"),5,"{%]UYm");
   code = 40025;
  }

  if (StatusCodes.isFailureCode(status))
   ok = false;
  else
  {
   // onStateChange may set its own failure status first. That status is then kept instead of code.
   onStateChange(code);

   // onStateChange may already have set a failure status. That status is kept, and if the tasks
   // have already run this returns early, without running tasks or onStop.
   if (StatusCodes.isFailureCode(status))
   {
    if (tasks.isDone())
     return ok;
   }
   else
    status = code;

   // The tasks run before onStop, so onStop sees them completed.
   tasks.run();
   onStop();
  }

  return ok;
 }

 protected final void addChild(SslChannel channel)
 {
  submitTask((TaskQueue2)channel);
  channel.cancel(new SessionTask2(this,channel));
 }

 protected final void addAll(SslChannel[] channels)
 {
  for (int i = 0; i < channels.length; i++)
   addTask(channels[i]);
 }

 /** Possible overridable behavior. */

 protected void addTask(SslChannel channel)
 {
  schedule((TaskQueue2)channel);
 }

 protected final void enqueue(SslChannel channel){enqueue((TaskQueue2)channel);}

 /**
  * Offers the queue and then links it with external set to false, so nothing is queued locally.
  */
 protected final void schedule(TaskQueue2 queue)
 {
  offer(queue);
  dispatch(queue,false);
 }

 /**
  * A queue that has already failed is skipped and still reported as true.
  */
 protected boolean offer(TaskQueue2 queue)
 {
  boolean v = true;

  if (!StatusCodes.isFailure(queue))
  {
   Runnable test = Tasks.asRunnable(queue);
   queue.enqueue(new CallbackKey(this,test));
   v = queue(test);
  }

  return v;
 }

 protected boolean offerTask(SslChannel channel){return offer((TaskQueue2)channel);}
 protected final boolean submit(Finishable task){return queue(Tasks.asRunnable(task));}
 protected final boolean submitTask(TaskQueue2 queue)
 {
  Runnable test = Tasks.asRunnable(queue);
  queue.cancel(new CallbackKey(this,test));
  return removeTask(test);
 }

 protected boolean queue(Runnable r){return tasks.submit(r);}
 public final boolean cancel(Runnable r){return tasks.enqueue(r);}
 protected final boolean removeTask(Runnable r){return cancel(r);}
 public final boolean enqueue(Runnable r){return tasks.execute(r);}

 private void dispatch(TaskQueue2 queue,boolean external)
 {
  Runnable r = new SessionTask2(this,queue);
  // A local copy is queued only when the child queue accepted the entry and external is true.
  if (queue.enqueue(r) && external)
   queue(r);
 }

 protected void enqueue(TaskQueue2 queue)
 {
  dispatch(queue,true);
 }

 protected void onStateChange(int v){}

 protected int swapState(int code)
 {
  int previous;

  // A code that is not a running code is logged and ignored. A valid code takes effect only while
  // running. The previous status is returned in every case.
  if (!StatusCodes.isRunningCode(code))
  {
   Log2.log((Object)("{%]0sZ"+StatusCodes.describeCode(code)),5,"{%]UYm");
   previous = status;
  }
  else
  if (isRunning())
  {
   previous = status;
   status = code;
  }
  else
   previous = status;

  return previous;
 }

 protected void onStart(){}
 protected void onStop(){}
 public StateMachine(){tasks.submit(new FlushTask8(this));}

 private final RunnableQueue2 tasks = new RunnableQueue2();
}
