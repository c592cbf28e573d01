/*
 * Loads a repository's local config, the global config and an older norterex.config file, and
 * offers typed reads and writes over three scopes. The effective config is a second view of the
 * local file whose base is the global config, so reads through it see local entries first and
 * global ones otherwise. Each local write is applied to both the local and the effective object,
 * and each global write sets globalChanged so save writes the global file only when needed.
 * Setters change only memory; nothing reaches disk until save is called, apart from the one-time
 * conversion in openFromAdminDir. Rebase and merge helpers combine branch, pull and norterex
 * settings into a MergeType.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.Objects;
import java.util.Set;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.ConfigConstants;
import org.eclipse.jgit.lib.CoreConfig.AutoCRLF;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NorteRexConfig implements ConfigLookup
{
	public static final Logger2 LOG = LoggerFactory.getLogger("norterex.config");

	/**
	 * Resolves the admin directory through GitRepositoryHandle.getAdminDir and opens the configs
	 * found there.
	 */
	public static @NotNull NorteRexConfig open(File directory, FS fs) throws NorteRexException {
		return openFromAdminDir(GitRepositoryHandle.getAdminDir(directory), fs);

	}

	/**
	 * Loads all configs, then copies settings from the older norterex.config file into the
	 * norterex section of the local config. The copy runs once; the meta.converted flag in
	 * norterex.config records that it is done. If the global config cannot be loaded, this throws;
	 * other load and save failures are only logged.
	 */
	public static @NotNull NorteRexConfig openFromAdminDir(File adminDir, FS fs) throws NorteRexException {
		// Repository-level files use NonExecutableFS, while the global config is loaded with the
		// caller's fs.
		FileBasedConfig local = new FileBasedConfig(new File(adminDir, "config"), new NonExecutableFS());
		FileBasedConfig norterexRepositoryConfig = new FileBasedConfig(new File(adminDir, "norterex.config"), new NonExecutableFS());
		FileBasedConfig global;
		try {
			global = GitRepositoryHandle.loadGlobalConfig(fs);
		} catch (IOException | ConfigInvalidException e) {
			throw new NorteRexException(e);
		}

		// local repository config backed by the global config
		FileBasedConfig local2 = new FileBasedConfig(global, new File(adminDir, "config"),
				new NonExecutableFS());

		// The four loads share one try, so the first failure skips the loads after it and leaves
		// loaded false.
		boolean loaded = false;
		try {
			loadConfig(local);
			loadConfig(norterexRepositoryConfig);
			loadConfig(local2);
			loadConfig(global);
			loaded = true;
		} catch (NorteRexException e) {
			// A load failure is only logged; the object is still built and returned with whatever
			// was loaded.
			LOG.error(e.getMessage());
		}

		try {
			// The flag is set after the first attempt even when nothing was copied, so the copy is
			// never retried once both files have been saved.
			// The copy is skipped when any load failed, so a partly loaded file is not saved.
			if (loaded && !norterexRepositoryConfig.getBoolean(CONVERTED_SECTION, CONVERTED_NAME, false))
			{
				// An existing norterex section in the local config wins. Nothing is merged into
				// it, but the conversion is still marked done.
				if (local.getSections().contains("norterex")) {
					LOG.debug("Config " + local.getFile() + " already contains '" + "norterex" + "' section");
				} else {
					// Each top-level section becomes a subsection of norterex. For example,
					// [submodule] update=false is written as [norterex "submodule"] update=false.
					for (String section : norterexRepositoryConfig.getSections()) {
						// Only entries directly under a top-level section are copied; entries in
						// subsections are logged and left behind.
						for (String subsection : norterexRepositoryConfig.getSubsections(section)) {
							LOG.debug("Can't convert subsection '" + section + "." + subsection + "' from " + norterexRepositoryConfig.getFile());
						}

						for (String name : norterexRepositoryConfig.getNames(section)) {
							// Names matching a submodule key's name are compared with that key's
							// boolean default as text, and equal values are not copied:
							// update=true equals String.valueOf(true) and is dropped, while
							// update=false is copied. The match is by name alone, in any section,
							// and other names keep a null default so any present value is copied.
							String defaultValue = null;
							if (ConfigKey.norterexSubmoduleFetchAlways.name.equals(name)) {
								defaultValue = String.valueOf(ConfigKey.norterexSubmoduleFetchAlways.defaultBool);
							} else if (ConfigKey.norterexSubmoduleUpdate.name.equals(name)) {
								defaultValue = String.valueOf(ConfigKey.norterexSubmoduleUpdate.defaultBool);
							} else if (ConfigKey.norterexSubmoduleInitializeNew.name.equals(name)) {
								defaultValue = String.valueOf(ConfigKey.norterexSubmoduleInitializeNew.defaultBool);
							}

							String value = norterexRepositoryConfig.getString(section, null, name);
							if (!Objects.equals(value, defaultValue)) {
								String temp = value;
								// Writing to local2 as well keeps the returned effective view in
								// step with what is saved to the local file.
								local.setString("norterex", section, name, temp);
								local2.setString("norterex", section, name, temp);
							}
						}
					}
				}

				norterexRepositoryConfig.setBoolean(CONVERTED_SECTION, null, CONVERTED_NAME, true);
				// The local file is saved first; if that throws, norterex.config is not saved, the
				// flag stays unwritten on disk, and the conversion runs again on the next open.
				local.save();
				norterexRepositoryConfig.save();
			}
		} catch (IOException e) {
			LOG.error(e.getMessage());
		}

		// local2 becomes the effective view.
		return new NorteRexConfig(local, local2, global);
	}

	private static final String CONVERTED_SECTION = "meta";
	private static final String CONVERTED_NAME = "converted";

	/**
	 * May be null per the constructor, in which case configFor sends every scope to globalConfig
	 * and save writes only the global file.
	 */
	private final FileBasedConfig localConfig;
	private final FileBasedConfig globalConfig;
	private final FileBasedConfig effectiveConfig;
	/**
	 * Set by any write to the global scope and never cleared, so save writes the global file only
	 * after such a write.
	 */
	private boolean globalChanged = false;

	private NorteRexConfig(@Nullable FileBasedConfig localConfig, @Nullable FileBasedConfig effectiveConfig, @NotNull FileBasedConfig globalConfig) {
		this.localConfig = localConfig;
		this.effectiveConfig = effectiveConfig;
		this.globalConfig = globalConfig;
	}

	@Override
	@Nullable
	public String getValue(ConfigKey key)
	{
		// Resolution order is local entry, then global entry through the effective view's base,
		// then the key's String default.
		return key.getString(configFor(ConfigScope.EFFECTIVE));
	}

	/**
	 * With global false, a value already in effect is a no-op, a value that differs from the
	 * global one becomes a local override, and a value equal to the global one removes the local
	 * override instead. Example: global user.name A, local B, setValue(userName, "A", false) finds
	 * effective B, sees the global value already matches, unsets the local entry and leaves the
	 * global file untouched. With global true, the local entry is removed and the global one is
	 * written only if it differs.
	 */
	public void setValue(ConfigKey key, @Nullable String value, boolean global)
	{
		Config local = configFor(ConfigScope.LOCAL);
		Config globalConfig = configFor(ConfigScope.GLOBAL);
		Config effective = configFor(ConfigScope.EFFECTIVE);

		String effectiveStringValue = effective.getString(key.section, key.subsection, key.name);
		// Compares against the stored global entry only, without the key's default.
		boolean changed = !Objects.equals(globalConfig.getString(key.section, key.subsection, key.name), value);
		if (!global) {
			if (Objects.equals(effectiveStringValue, value)) {
				return;
			}

			if (changed) {
				// The local object receives the value passed through TextUtils.nullToEmpty, while
				// the effective object receives value itself.
				setStringInConfig(local, key.section, key.subsection, key.name, TextUtils.nullToEmpty(value));
				setStringInConfig(effective, key.section, key.subsection, key.name, value);
				return;
			}
		}

		setStringInConfig(local, key.section, key.subsection, key.name, null);
		if (changed) {
			setStringInConfig(globalConfig, key.section, key.subsection, key.name, value);
			this.globalChanged = true;
		}

		setStringInConfig(effective, key.section, key.subsection, key.name, value);
	}

	public boolean getBoolean(ConfigKey key) {
		return key.getBoolean(configFor(ConfigScope.EFFECTIVE));
	}

	/**
	 * When a local change would match the global value, it is turned into a global write, which
	 * removes the local override. Example: defaultBool false, global unset, local true,
	 * setBoolean(key, false, false): old true differs, the global value counts as false through
	 * the default, so global becomes true; the local entry is unset and false is written
	 * explicitly to the global file, marking it changed.
	 */
	public void setBoolean(ConfigKey key, boolean value, boolean global)
	{
		boolean oldValue = getBoolean(key);
		// Passing key.defaultBool as the default means a missing or unparsable global entry still
		// yields a value.
		boolean globalValue = Assertions.checkNotNull(getBooleanValue(key.section, key.subsection, key.name, key.defaultBool, ConfigScope.GLOBAL));
		if (!global) {
			if (oldValue == value) {
				return;
			}

			if (Objects.equals(globalValue, value)) {
				global = true;
			}
		}

		setBooleanValue(key.section, key.subsection, key.name, value, global);
	}

	public void save() throws NorteRexException {
		try {
			// Only localConfig is written; the effective view shares its file but is never saved,
			// which is why every local change is also applied to localConfig.
			if (localConfig == null) {
				globalConfig.save();
			} else {
				localConfig.save();
				if (globalChanged) {
					globalConfig.save();
				}
			}
		}
		catch (IOException e) {
			throw new NorteRexException(e);
		}
	}

	public String getGlobalValue(ConfigKey key) {
		Config global = this.configFor(ConfigScope.GLOBAL);
		// Returns the raw global entry with no key default applied, so an unset entry gives null.
		return global.getString(key.section, key.subsection, key.name);
	}

	//<editor-fold desc="common config" defaultstate="collapsed">
	@Nullable
	public String getEol() {
		// Null when core.eol is unset in both local and global configs.
		return configFor(ConfigScope.EFFECTIVE).getString(ConfigConstants.CONFIG_CORE_SECTION, null, ConfigConstants.CONFIG_KEY_EOL);
	}

	@Nullable
	public AutoCRLF getAutoCrlf() {
		try {
			// Unset gives AutoCRLF.FALSE; a value JGit cannot map to the enum makes getEnum throw
			// IllegalArgumentException, reported here as null.
			return configFor(ConfigScope.EFFECTIVE).getEnum(ConfigConstants.CONFIG_CORE_SECTION, null, ConfigConstants.CONFIG_KEY_AUTOCRLF, AutoCRLF.FALSE);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
	//</editor-fold>

	//<editor-fold desc="merge/fetch/pull operations modes" defaultstate="collapsed">
	@Nullable
	public MergeType getRebaseMode(@Nullable BranchName currentBranch, @Nullable BranchName upstreamBranch) {
		// Reads the local file directly, not the effective view, so global entries count only in
		// the final step. Precedence: branch rebase equal to true, then local pull.rebase, then
		// branch.autosetuprebase, then global pull.rebase. A branch rebase of false does not stop
		// the search; it falls through to the pull setting.
		FileBasedConfig config = Assertions.checkNotNull(localConfig);

		if (currentBranch != null) {
			Set<String> rebases = config.getNames("branch", currentBranch.bareNameInRemote());
			if (rebases.size() > 0 && "true".equals(config.getString("branch", currentBranch.bareNameInRemote(), "rebase"))) {
				return MergeType.REBASE;
			}
		}

		MergeType pullRebaseMode = getPullRebaseMode(config);
		if (pullRebaseMode != null) {
			return pullRebaseMode;
		}

		String autoSetupRebaseMode = config.getString("branch", null, "autosetuprebase");
		if (autoSetupRebaseMode != null) {
			if ("always".equals(autoSetupRebaseMode)) {
				return MergeType.REBASE;
			}

			if ("true".equals(autoSetupRebaseMode)) {
				// autosetuprebase true applies only when the upstream is absent or
				// remote-tracking; local applies only when the upstream is absent or a local
				// branch.
				if (upstreamBranch == null || upstreamBranch.isRemoteTracking(true)) {
					return MergeType.REBASE;
				}
			} else if ("local".equals(autoSetupRebaseMode) && (upstreamBranch == null || upstreamBranch.isBranch())) {
				return MergeType.REBASE;
			}

			// Any set autosetuprebase that did not select REBASE above defers to the fetch mode.
			return getFetchMode();
		} else {
			// Reached only when autosetuprebase is unset locally; may return null when global
			// pull.rebase is unset too.
			return getPullRebaseMode(globalConfig);
		}
	}

	public boolean isFetchTags() {
		return getBoolean(ConfigKey.norterexFetchTags);
	}

	public void setFetchTags(boolean fetchTags) {
		ConfigKey k = ConfigKey.norterexFetchTags;
		// Written to the local and effective configs only; the global file is never touched.
		setBooleanInScope(k.section, k.subsection, k.name, fetchTags, ConfigScope.LOCAL);
	}

	@NotNull
	public MergeType resolveRebaseMode(@Nullable BranchName currentBranch, @Nullable BranchName upstream) {
		MergeType mode = getRebaseMode(currentBranch, upstream);
		// No configured mode at any level means a merge commit.
		MergeType result = mode != null ? mode : MergeType.MERGE_COMMIT;
		if (result == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		} else {
			return result;
		}
	}


	public void setPullRebase(boolean autoRebase, ConfigScope configScope) {
		String pullRebase = getStringValue("pull", null, "rebase", ConfigScope.EFFECTIVE);
		// Keeps an existing preserve value from being replaced by true. Turning rebase off writes
		// false regardless of the current value.
		if (autoRebase && ("true".equals(pullRebase) || "preserve".equals(pullRebase))) {
			// do not overwrite an existing rebase value
			return;
		}

		setBooleanInScope("pull", null, "rebase", autoRebase, configScope);
	}
	//</editor-fold>

	@Nullable
	public Boolean getWarning(String name) {
		// A missing or unparsable norterex.warning entry counts as true.
		return getBooleanFromConfig("norterex", "warning", name, true, configFor(ConfigScope.EFFECTIVE));
	}

	public void setWarning(String name, boolean value) {
		setBooleanInScope("norterex", "warning", name, value, ConfigScope.LOCAL);
	}


	//<editor-fold desc="other config" defaultstate="collapsed">
	public MergeType getFetchMode() {
		// norterex.fetch.merge-nocommit takes precedence: true gives MERGE, false gives
		// MERGE_COMMIT. Otherwise, a local pull value naming REBASE or MERGE_COMMIT gives
		// MERGE_COMMIT, and anything else, including unset or unknown names, gives MERGE.
		Boolean merge_nocommit = getBooleanFromConfig("norterex", "fetch", "merge-nocommit", null, configFor(ConfigScope.EFFECTIVE));
		if (merge_nocommit != null) {
			return merge_nocommit ? MergeType.MERGE : MergeType.MERGE_COMMIT;
		}

		String fetchMode = getStringValue("norterex", "fetch", "pull", ConfigScope.LOCAL);
		MergeType pullMode = fetchMode != null ? (MergeType) NamedConstant.findByName(fetchMode, MergeType.class) : null;
		return pullMode != MergeType.REBASE && pullMode != MergeType.MERGE_COMMIT ? MergeType.MERGE : MergeType.MERGE_COMMIT;
	}


	@Nullable
	public BranchName getRebaseFinishRef() {
		// Reads the local scope only, so a global entry is ignored.
		String s = getStringValue("norterex", "rebase", "finish-ref", ConfigScope.LOCAL);
		return s != null ? BranchName.of(s) : null;
	}

	public void setRebaseFinishRef(@Nullable BranchName ref) {
		// A null ref removes the entry, and the [norterex "rebase"] subsection too when nothing
		// else remains in it.
		setStringValue("norterex", "rebase", "finish-ref", ref != null ? ref.refName() : null, ConfigScope.LOCAL);
	}

	public void setBranchRebase(@NotNull BranchName branch, @Nullable Boolean rebase) {
		if (branch == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
		}

		// A null rebase unsets branch.<name>.rebase rather than writing false.
		setBooleanInScope("branch", branch.bareNameInRemote(), "rebase", rebase, ConfigScope.LOCAL);
	}
	//</editor-fold>

	@Nullable
	private static MergeType getPullRebaseMode(FileBasedConfig config) {
		String pullRebaseMode = config.getString("pull", null, "rebase");
		// true or preserve gives REBASE; any other set value, such as false, gives MERGE_COMMIT;
		// unset gives null.
		return pullRebaseMode == null ? null : (!Objects.equals("true", pullRebaseMode) && !Objects.equals("preserve", pullRebaseMode) ? MergeType.MERGE_COMMIT : MergeType.REBASE);
	}

	@NotNull
	private FileBasedConfig configFor(@NotNull ConfigScope configScope) {
		if (configScope == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
		} else if (localConfig != null && effectiveConfig != null && configScope != ConfigScope.GLOBAL) {
			FileBasedConfig result = configScope == ConfigScope.LOCAL ? localConfig : effectiveConfig;
			if (result == null) {
				throw new IllegalStateException(String.format("@NotNull method must not return null"));
			} else {
				return result;
			}
		} else {
			FileBasedConfig result = globalConfig;
			if (result == null) {
				throw new IllegalStateException(String.format("@NotNull method must not return null"));
			} else {
				return result;
			}
		}
	}

	@Nullable
	private String getStringValue(@NotNull String section, @Nullable String subsection, @NotNull String name, @NotNull ConfigScope configScope) {
		if (section == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
		} else if (name == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 2));
		} else if (configScope == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 3));
		} else {
			return configFor(configScope).getString(section, subsection, name);
		}
	}

	private void setStringValue(@NotNull String section, @Nullable String subsection, @NotNull String name, @Nullable String value, @NotNull ConfigScope configScope) {
		if (section == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
		} else if (name == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 2));
		} else if (configScope == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 4));
		} else {
			// Only LOCAL and GLOBAL are meant as write targets; EFFECTIVE is updated as a side
			// effect of LOCAL.
			Assertions.check(configScope == ConfigScope.LOCAL || configScope == ConfigScope.GLOBAL);
			setStringInConfig(configFor(configScope), section, subsection, name, value);
			if (configScope == ConfigScope.LOCAL) {
				setStringInConfig(configFor(ConfigScope.EFFECTIVE), section, subsection, name, value);
			}

			// The or-assignment keeps an earlier true, so a later local write cannot clear the
			// pending global save.
			this.globalChanged |= configScope == ConfigScope.GLOBAL;
		}
	}

	@Nullable
	private Boolean getBooleanValue(@NotNull String section, @Nullable String subsection, @NotNull String name, @Nullable Boolean defaultValue, @NotNull ConfigScope configScope) {
		if (section == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
		} else if (name == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 2));
		} else if (configScope == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 4));
		} else {
			return getBooleanFromConfig(section, subsection, name, defaultValue, configFor(configScope));
		}
	}

	private void setBooleanValue(@NotNull String section, @Nullable String subsection, @NotNull String name, @Nullable Boolean value, boolean global) {
		if (section == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
		} else if (name == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 2));
		} else if (!global) {
			setBooleanInScope(section, subsection, name, value, ConfigScope.LOCAL);
		} else {
			// Clearing the local entry first lets the effective view fall through to the new
			// global value.
			setBooleanInScope(section, subsection, name, null, ConfigScope.LOCAL);
			setBooleanInScope(section, subsection, name, value, ConfigScope.GLOBAL);
		}
	}

	private void setBooleanInScope(@NotNull String section, @Nullable String subsection, @NotNull String name, @Nullable Boolean value, @NotNull ConfigScope configScope) {
		if (section == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
		} else if (name == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 2));
		} else if (configScope == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 4));
		} else {
			Assertions.check(configScope == ConfigScope.LOCAL || configScope == ConfigScope.GLOBAL);
			setBooleanInConfig(configFor(configScope), section, subsection, name, value);
			if (configScope == ConfigScope.LOCAL) {
				setBooleanInConfig(configFor(ConfigScope.EFFECTIVE), section, subsection, name, value);
			}

			this.globalChanged |= configScope == ConfigScope.GLOBAL;
		}
	}

	private static void setStringInConfig(@NotNull Config config, @NotNull String section, @Nullable String subsection, @NotNull String name, @Nullable String value) {
		if (config == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
		} else if (section == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 1));
		} else if (name == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 3));
		} else {
			// A non-null value replaces the entry; null unsets it and prunes the section if it is
			// left empty.
			if (value != null) {
				config.setString(section, subsection, name, value);
			} else {
				config.unset(section, subsection, name);
				removeEmptySection(config, section, subsection);
			}

		}
	}

	private static void setBooleanInConfig(@NotNull Config config, @NotNull String section, @Nullable String subsection, @NotNull String name, @Nullable Boolean value) {
		if (config == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
		} else if (section == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 1));
		} else if (name == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 3));
		} else {
			if (value != null) {
				config.setBoolean(section, subsection, name, value);
			} else {
				config.unset(section, subsection, name);
				removeEmptySection(config, section, subsection);
			}

		}
	}

	private static void removeEmptySection(@NotNull Config config, @NotNull String section, @Nullable String subsection) {
		if (config == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
		} else if (section == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 1));
		} else {
			// Removes the section only when no names remain in it, so unsetting the last
			// norterex.warning entry drops the whole [norterex "warning"] subsection.
			if (config.getNames(section, subsection).isEmpty()) {
				config.unsetSection(section, subsection);
			}

		}
	}

	@Nullable
	static Boolean getBooleanFromConfig(@NotNull String section, @Nullable String subsection, @NotNull String name, @Nullable Boolean defaultValue, @NotNull Config config) {
		if (section == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
		} else if (name == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 2));
		} else if (config == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 4));
		} else if (!hasConfigName(config, section, subsection, name)) {
			return defaultValue;
		} else {
			try {
				return config.getBoolean(section, subsection, name, false);
			} catch (IllegalArgumentException e) {
				// JGit throws IllegalArgumentException for a value it cannot read as a boolean;
				// that case also falls back to defaultValue.
				return defaultValue;
			}
		}
	}

	/**
	 * Wraps load failures in NorteRexException so callers handle a single exception type.
	 */
	private static void loadConfig(FileBasedConfig configFile) throws NorteRexException {
		try {
			configFile.load();
		} catch (IOException | ConfigInvalidException e) {
			throw new NorteRexException(e);
		}
	}

	private static boolean hasConfigName(Config config, String section, @Nullable String subsection, String name) {
		return config.getNames(section, subsection).contains(name);
	}
}
