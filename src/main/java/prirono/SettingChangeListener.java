/*
 * Callback invoked with a Setting and a TimestampedValue for that setting.
 */
package prirono;

public abstract interface SettingChangeListener
{
  public abstract void onEvent(Setting setting, TimestampedValue value);
}
