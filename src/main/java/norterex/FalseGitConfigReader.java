/*
 * Config reader that ignores repository, section, key and default, and exposes the file system it
 * was constructed with.
 */
package norterex;

import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;

/**
 * A config reader that answers {@code false} for every key.
 */
public final class FalseGitConfigReader implements GitConfigReader {

	private final org.eclipse.jgit.util.FS fs;

	public FalseGitConfigReader(org.eclipse.jgit.util.FS fs) {
		this.fs = fs;
	}

	@Override
	public org.eclipse.jgit.util.FS getFS() {
		return fs;
	}

	@Override
	public boolean getBooleanConfig(
			@NotNull Repository gitDir,
			@NotNull String section,
			@NotNull String key,
			boolean defaultValue
	) {
		// Even a caller's default of true yields false here.
		return false;
	}
}
