/*
 * Runs NamedOperations in turn: enqueue starts a task directly when activeCount is zero and queues
 * it otherwise, and each started task gets onTaskDone as its completion callback. While tasks
 * wait, a wake task is posted 200 ms ahead; onStart cancels it and closes and empties every queued
 * task.
 */
package prirono;

import prirono.collection.util.CircularBuffer;

public final class TaskQueue extends StateMachine{
   final CircularBuffer queue = new CircularBuffer();
   int activeCount;
   boolean running;
   private final Runnable wakeTask = new ResetTask(this);
   private final Runnable onTaskDone = new CleanupTask(this);
   final Connection2 scheduler;

   public TaskQueue(Connection2 scheduler) {
      this.scheduler = scheduler;
   }

   static void runNextOf(TaskQueue queue) {
      queue.runNext();
   }

   /**
    * Starts the next queued task, if any; the wake timer stays on only while tasks remain.
    */
   static void setRunning(TaskQueue queue) {
      queue.runNext();
   }

   @Override
   protected void onStart() {
      this.setRunning(false);
      ResourceCloser.closeAll(this.queue);
      this.queue.reset();
   }

   private void setRunning(boolean running) {
      // Only a change of state posts or cancels, so the wake task is never posted twice.
      if(this.running != running) {
         if(running) {
            this.scheduler.postDelayed(200L, this.wakeTask);
         } else {
            this.scheduler.cancel(this.wakeTask);
         }

         this.running = running;
      }

   }

   private void runNext() {
      if(!this.isFinished()) {
         NamedOperation task;
         // Finished tasks are discarded; once the queue is empty the wake timer stops and nothing
         // starts.
         do {
            if(this.queue.isEmpty()) {
               this.setRunning(false);
               return;
            }

            task = (NamedOperation)this.queue.pollFirst();
         } while(task.isFinished());

         this.startTask(task);
      }

   }

   public void enqueue(NamedOperation task) {
      if(!task.isFinished()) {
         // On a finished queue the task is shut down instead of being queued.
         if(this.isFinished()) {
            task.shutdown();
         } else if(this.activeCount != 0) {
            this.queue.add(task);
            this.setRunning(true);
         } else {
            this.startTask(task);
         }
      }

   }

   private void startTask(NamedOperation task) {
      // The timer stays on only if other tasks still wait after this one has left the queue.
      this.setRunning(!this.queue.isEmpty());
      ++this.activeCount;
      task.start();
      task.enqueue(this.onTaskDone);
   }

   static Runnable getWakeTask(TaskQueue queue) {
      return queue.wakeTask;
   }
}
