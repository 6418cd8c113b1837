package prirono;

public class BoolIntAdapter extends AsyncStateBase implements IndexFilter
{
 /**
  * A value is accepted exactly when release(v) returns true.
  */
 public final boolean accepts(int v)
 {
  return super.release(v);
 }
}
