/*
 * Callback that receives one boxed Integer value per call.
 */
package prirono;

public interface IntegerCallback {
    void accept(Integer integer);
}
