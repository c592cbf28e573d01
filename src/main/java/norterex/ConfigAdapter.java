/*
 * Adapts a JGit StoredConfig to the RepoStore interface, passing section, subsection and name
 * straight through to the config's getters, setters and unset methods. Loading and saving turn
 * checked IO and parse errors into exceptions built by GitException.wrap. Boolean reads fall back
 * to the supplied default on any exception.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.jetbrains.annotations.Nullable;

public class ConfigAdapter implements RepoStore {
	private final StoredConfig config;

	public ConfigAdapter(StoredConfig config) {
		this.config = config;
	}

	@Override
	public File getFile() {
		// Only a file-backed config has a file; any other StoredConfig yields null.
		if (config instanceof FileBasedConfig) {
			return ((FileBasedConfig) config).getFile();
		}
		return null;
	}

	@SneakyThrows
	public void load() {
		try {
			config.load();
		} catch (IOException e) {
			throw GitException.wrap(e);
		} catch (ConfigInvalidException e) {
			throw GitException.wrap(e);
		}
	}

	@SneakyThrows
	public void save() {
		try {
			config.save();
		} catch (IOException e) {
			throw GitException.wrap(e);
		}
	}

	public boolean getBoolean(String section, String subsection, String name, boolean defaultValue) {
		try {
			// Any exception, such as a stored value that is not a valid boolean, yields
			// defaultValue instead of propagating.
			return config.getBoolean(section, subsection, name, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	@Override
	public String resolveValue(String section, String subsection, String name) {
		return config.getString(section, subsection, name);
	}

	@Override
	public Set getKeys(String section) {
		// Returns the subsection names under the section, not the value names.
		return config.getSubsections(section);
	}

	public void setBoolean(String section, String subsection, String name, boolean value) {
		config.setBoolean(section, subsection, name, value);
	}

	@Override
	public void storeValue(String section, String subsection, String name, String value) {
		config.setString(section, subsection, name, value);
	}

	@Override
	public void storeValues(String section, String subsection, String name, List values) {
		config.setStringList(section, subsection, name, values);
	}

	@Override
	public String[] loadValues(String section, String subsection, String name) {
		return config.getStringList(section, subsection, name);
	}

	@Override
	public void removeValue(String section, String subsection, String name) {
		config.unset(section, subsection, name);
	}

	@Override
	public void removeKey(String section, String subsection) {
		config.unsetSection(section, subsection);
	}

	@Override
	public String toString() {
		return config.toString();
	}

	@Nullable
	public String getPathnameEncoding() {
		// Reads svn.pathnameencoding with no subsection; the result is null when the key is unset.
		return resolveValue("svn", null, "pathnameencoding");
	}
}
