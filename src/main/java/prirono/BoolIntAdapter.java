package prirono;

public class BoolIntAdapter extends AsyncStateBase implements IndexFilter
{
 /**
  * A value is accepted exactly when applyStatus(v) returns true.
  */
 public final boolean accepts(int v)
 {
  return super.applyStatus(v);
 }
}
