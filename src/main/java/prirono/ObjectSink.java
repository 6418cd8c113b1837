/*
 * Callback that receives values one at a time through accept.
 */
package prirono;

public interface ObjectSink
{ void accept(Object value);
}
