package norterex;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The settings the application starts with: those of the VM options file, the application's
 * system properties and values the start adds, such as platform dependent UI defaults. Values are
 * kept as text, in the order they were added.
 */
public final class UserSettings {

	/**
	 * The VM options file the settings were read from.
	 */
	@NotNull
	private final File optionsFile;
	private final Map<String, String> values = new LinkedHashMap<>();

	public UserSettings(@NotNull File optionsFile) {
		this.optionsFile = optionsFile;
	}

	public void put(@NotNull String key, @Nullable String value) {
		values.put(key, value);
	}

	public void put(@NotNull String key, boolean value) {
		values.put(key, String.valueOf(value));
	}

	public void put(@NotNull String key, int value) {
		values.put(key, String.valueOf(value));
	}

	/**
	 * Sets the value only if the key has none yet.
	 */
	public void setDefault(@NotNull String key, @Nullable String value) {
		values.putIfAbsent(key, value);
	}

	public void setDefault(@NotNull String key, int value) {
		setDefault(key, String.valueOf(value));
	}

	public void remove(@NotNull String key) {
		values.remove(key);
	}

	/**
	 * Adds the application's system properties (those with the application's prefix, e.g. given
	 * with -D on the command line) that the settings do not hold yet.
	 */
	public void addSystemProperties() {
		final String prefix = SystemProps.getPrefix() + ".";
		for (String key : System.getProperties().stringPropertyNames()) {
			if (key.startsWith(prefix)) {
				values.putIfAbsent(key, System.getProperty(key));
			}
		}
	}
}
