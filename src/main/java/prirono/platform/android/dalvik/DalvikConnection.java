package prirono.platform.android.dalvik;

/**
 * The connection from the spawned Prirono client back to this process, as DalvikClient serves it.
 */
public interface DalvikConnection
{
}
