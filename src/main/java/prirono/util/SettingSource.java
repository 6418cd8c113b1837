package prirono.util;

/**
 * Something that hands out named settings, with a fallback for those it lacks.
 */
public interface SettingSource {
	Object getSetting(String name);

	Object getSettingOr(String name, Object fallback);
}
