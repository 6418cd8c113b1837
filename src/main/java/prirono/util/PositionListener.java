/*
 * Callback that receives a new start index and array length.
 */
package prirono.util;

public interface PositionListener {

    void onPosition(int newStartIndex, int newArrayLength);

}
