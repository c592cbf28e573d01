package norterex;

import java.io.IOException;
import java.util.Objects;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads and writes the {@code user.name} and {@code user.email} entries of the global user config.
 */
public final class UserIdentityConfig {

	private static final Logger2 LOG = LoggerFactory.getLogger("norterex.gitconfig");

	private String userName;
	private String userEmail;

	private boolean userConfigComplete;

	public @Nullable String getUserName() {
		return userName;
	}

	public void setUserName(@Nullable String userName) {
		this.userName = userName;
	}

	public @Nullable String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(@Nullable String userEmail) {
		this.userEmail = userEmail;
	}

	/**
	 * @param gitPrefs the settings providing the Git executable used to locate the global user config
	 * @param loadUserConfig true to read the values from the global user config
	 * @param prefsValues if loadUserConfig is true, return false when a merged value is missing although a source value exists
	 * @param config not used
	 * @return true, if values were read from the global user config but name or email is missing there
	 */
	public boolean resolveUserIdentity(@NotNull GitSettings2 gitPrefs, boolean loadUserConfig, boolean prefsValues, @Nullable MercurialConfig config) {
		// Both values are cleared first, so a failed read leaves them null rather than holding old
		// values.
		userName = null;
		userEmail = null;

		userConfigComplete = false;
		if (loadUserConfig) {
			readUserConfig(gitPrefs);
			// Complete only when the config has both name and email; a read error counts as
			// incomplete.
			userConfigComplete = userName != null && userEmail != null;
		}
		final var prefsName = userName;
		final var prefsEmail = userEmail;

		// The second source is always null here, so each merge simply returns the value read from
		// the config.
		userName = null;
		userEmail = null;

		final var userName2 = userName;
		final var userEmail2 = userEmail;

		userName = mergeValues(prefsName, userName2);
		userEmail = mergeValues(prefsEmail, userEmail2);

		if (loadUserConfig && prefsValues) {
			if ((userName == null && (prefsName != null || userName2 != null))
			    || (userEmail == null && (prefsEmail != null || userEmail2 != null))) {
				// Reached only when a merge of two differing non-null values gives null, which
				// cannot happen while the second source is null.
				return false;
			}
		}
		return loadUserConfig && !userConfigComplete;
	}

	/**
	 * Writes the values to the global user config if they were read from it and it was incomplete.
	 *
	 * @param gitPrefs the settings providing the Git executable used to locate the global user config
	 * @param rd not used
	 * @param loadUserConfig value as passed to resolveUserIdentity
	 * @param saveChangedOnly not used
	 * @param ctx not used
	 */
	public void applyUserIdentity(@NotNull GitSettings2 gitPrefs, @NotNull HgExecutableSetting rd, boolean loadUserConfig, boolean saveChangedOnly, @NotNull TaskContext ctx) {
		// Writes only when the values came from the config and it lacked name or email at read
		// time.
		if (loadUserConfig && !userConfigComplete) {
			writeUserConfig(gitPrefs);
		}
	}

	private void writeUserConfig(GitSettings2 gitPrefs) {
		try {
			var fs = GitExecutable.createFs(gitPrefs.getGitExe());
			var gitConfigFile = GitRepositoryHandle.loadGlobalConfig(fs);

			setConfigValue("user", "name", userName, gitConfigFile);
			setConfigValue("user", "email", userEmail, gitConfigFile);

			try {
				gitConfigFile.save();
			} catch (IOException e) {
				LOG.error("error saving " + gitConfigFile.getFile(), e);
			}

			// The stored value is replaced only if one already exists; it is never created here.
			if ( userEmail!=null && AppLocations.getOptionalValue()!=null )
				AppLocations.setOptionalValue(userEmail);
		} catch (IOException | ConfigInvalidException e) {
			LOG.error("error loading user config", e);
		}
	}

	private void setConfigValue(String section, String key, String value, FileBasedConfig gitConfigFile) {
		if (TextUtils.isNullOrEmpty(value)) {
			// A null or empty value removes the key instead of writing an empty entry.
			gitConfigFile.unset(section, null, key);
		} else {
			gitConfigFile.setString(section, null, key, value);
		}
	}

	/**
	 * Null counts as no opinion: a single non-null value wins, and two differing values cancel out
	 * to null.
	 */
	private @Nullable String mergeValues(@Nullable String oldValue, @Nullable String newValue) {
		if (oldValue == null) {
			return newValue;
		}
		if (newValue == null) {
			return oldValue;
		}
		return Objects.equals(oldValue, newValue) ? oldValue : null;
	}

	private void readUserConfig(GitSettings2 gitPrefs) {
		try {
			var fs = GitExecutable.createFs(gitPrefs.getGitExe());
			var gitConfigFile = GitRepositoryHandle.loadGlobalConfig(fs);

			userName = gitConfigFile.getString("user", null, "name");
			userEmail = gitConfigFile.getString("user", null, "email");
		} catch (IOException | ConfigInvalidException e) {
			LOG.error("error loading user config", e);
		}
	}

}
