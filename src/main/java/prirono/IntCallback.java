/*
 * Callback receiving one int value.
 */
package prirono;

public interface IntCallback {
    void onValue(int value);
}
