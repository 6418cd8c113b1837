/*
 * Runnable that copies a PendingRequest's result code into slot 0 of a shared int array. Only when
 * that code is OK does it store the response into slot 0 of the outputs array; it then runs the
 * callback.
 */
package prirono;

public class ResultCollector
  implements Runnable
{
  final RequestGroup owner;
  private final int[] resultSlot;
  private final PendingRequest source;
  private final ResponseEntry[] outputs;
  private final Runnable callback;

  @Override
  public void run()
  {
    this.resultSlot[0] = this.source.getResult();
    if (StatusCodes.isOkCode(this.source.getResult())) {
      this.outputs[0] = this.source.getResponse();
    }
    // The callback runs whatever the result, leaving outputs[0] unchanged after a failure.
    this.callback.run();
  }

  ResultCollector(RequestGroup owner, int[] resultSlot, PendingRequest source, ResponseEntry[] outputs, Runnable callback)
  {
    this.owner = owner;
    this.resultSlot = resultSlot;
    this.source = source;
    this.outputs = outputs;
    this.callback = callback;
  }
}
