/*
 * Answers Boolean Git config lookups by reading the repository's own config over a fallback value.
 * The fallback comes from the config that GitRepositoryHandle.getRepositoryConfig returns for the
 * configured executable's file system. It is read once per section and key pair and then kept in a
 * HashMap that is never cleared.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;

/**
 * A simple cache for Git config values.
 */
public final class CachingGitConfigReader implements GitConfigReader {

	@NotNull
	private final Map<String, Boolean> cache;
	@NotNull
	private final GitExecutableProvider2 executableProvider;

	public CachingGitConfigReader(@NotNull GitExecutableProvider2 executableProvider) {
		this.cache = new HashMap<String, Boolean>();
		this.executableProvider = executableProvider;
	}

	@Override
	public org.eclipse.jgit.util.FS getFS() {
		return executableProvider.getGitExecutable().getFs();
	}

	/**
	 * Returns the Boolean config value stored under the specified key.
	 */
	@Override
	@SneakyThrows
	public boolean getBooleanConfig(
			@NotNull Repository gitDir,
			@NotNull String section,
			@NotNull String key,
			boolean defaultValue
	) {
		// The cache key joins section and key with NUL, so neither may contain one; otherwise
		// ("a\0b", "c") and ("a", "b\0c") would share the key "a\0b\0c".
		Assertions.check(!section.contains("\0"));
		Assertions.check(!key.contains("\0"));

		try {
			boolean value;
			String cacheKey = section + "\0" + key;
			Boolean cachedValue = cache.get(cacheKey);
			if (cachedValue != null) {
				value = cachedValue;
			} else {
				GitExecutable executable = executableProvider.getGitExecutable();
				if (executable == null) {
					throw new NorteRexException("No Git-executable configured.");
				}
				value = GitRepositoryHandle.getRepositoryConfig(null, executable.getFs()).getBoolean(section, key, defaultValue);
				cache.put(cacheKey, value);
			}
			// The repository's own setting wins, and the fallback serves only as the default when
			// the repository config lacks the key.
			return gitDir.getConfig().getBoolean(section, null, key, value);
		} catch (IllegalArgumentException e) {
			// JGit's getBoolean throws IllegalArgumentException for a value it cannot parse as a
			// Boolean, and such a value yields false whatever the default.
			return false;
		}
	}
}
