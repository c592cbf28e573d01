/*
 * Describes named git config entries, each with a section, an optional subsection, a name and a
 * default, and reads them from a JGit Config. String reads fall back to the key's String default
 * when the entry is absent or no config is given. Boolean reads go through
 * NorteRexConfig.getBooleanFromConfig, which falls back to defaultBool when the entry is missing
 * or cannot be parsed as a boolean.
 */
package norterex;

import org.eclipse.jgit.lib.Config;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConfigKey
{
	/**
	 * Keys built with a String default report that text from getString when unset; all other keys
	 * have a null defaultValue.
	 */
	public static final ConfigKey coreCommentChar = new ConfigKey("core", "commentChar", "#");
	/**
	 * The two-argument form gives no String default and a false defaultBool.
	 */
	public static final ConfigKey commitGpgSign = new ConfigKey("commit", "gpgSign");
	public static final ConfigKey commitTemplate = new ConfigKey("commit", "template");
	public static final ConfigKey gpgProgram = new ConfigKey("gpg", "program");
	public static final ConfigKey guiEncoding = new ConfigKey("gui", "encoding");
	public static final ConfigKey guiPruneDuringFetch = new ConfigKey("gui", "pruneduringfetch", true);
	public static final ConfigKey userName = new ConfigKey("user", "name");
	public static final ConfigKey userEmail = new ConfigKey("user", "email");
	public static final ConfigKey userSigningKey = new ConfigKey("user", "signingKey");
	public static final ConfigKey pushRecurseSubmodules = new ConfigKey("push", "recurseSubmodules", "check");
	/**
	 * Keys in the norterex section use a subsection, so this one is stored as [norterex "fetch"]
	 * tags.
	 */
	public static final ConfigKey norterexFetchTags = new ConfigKey("norterex", "fetch", "tags", false);
	public static final ConfigKey norterexSubmoduleInitializeNew = new ConfigKey("norterex", "submodule", "initializenew", true);
	public static final ConfigKey norterexSubmoduleUpdate = new ConfigKey("norterex", "submodule", "update", true);
	public static final ConfigKey norterexSubmoduleFetchAlways = new ConfigKey("norterex", "submodule", "fetchalways", false);
	public static final ConfigKey norterexRepositoryOpen = new ConfigKey("norterex", "repository", "open", false);


	public final String section;
	public final String subsection;
	public final String name;
	/**
	 * Only one default is meaningful per key: boolean constructors leave defaultValue null, and
	 * String constructors leave defaultBool false.
	 */
	public final boolean defaultBool;
	public final String defaultValue;

	private ConfigKey(String section, String name) {
		this(section, name, false);
	}

	private ConfigKey(String section, String name, boolean defaultValue) {
		this(section, null, name, defaultValue);
	}

	private ConfigKey(String section, String name, String defaultValue) {
		this(section, null, name, defaultValue);
	}

	private ConfigKey(String section, @Nullable String subsection, String name, boolean defaultBool) {
		this.section = section;
		this.subsection = subsection;
		this.name = name;
		this.defaultBool = defaultBool;
		this.defaultValue = null;
	}

	private ConfigKey(String section, @Nullable String subsection, String name, String defaultValue) {
		this.section = section;
		this.subsection = subsection;
		this.name = name;
		this.defaultValue = defaultValue;
		this.defaultBool = false;
	}

	@Nullable
	public String getString(@Nullable Config config) {
		// A null config is treated the same as an entry that is absent.
		String s = config != null ? config.getString(section, subsection, name) : null;
		return s != null ? s : defaultValue;
	}
	
	@NotNull
	public String requireString(@Nullable Config config) {
		// A value can be returned only when the entry is set or the key has a String default, as
		// coreCommentChar does; an unset userName has no string to return.
		String s = Assertions.checkNotNull(getString(config));
		if (s == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		} else {
			return s;
		}
	}

	public boolean getBoolean(@NotNull Config config) {
		// Unlike getString, a null config is rejected with IllegalArgumentException.
		if (config == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
		} else {
			return Assertions.checkNotNull(NorteRexConfig.getBooleanFromConfig(section, subsection, name, defaultBool, config));
		}
	}
}
