package norterex;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds a git-flow configuration.
 * Commonly git-flow is stored in .git/config.
 * It can also be stored in a .gitflow file in the git directory.
 */
public class GitFlowConfig {

  /**
   * Read once when the class loads, so a change to the property takes effect only after a restart.
   */
  public static final boolean svnEnabled = SystemProps.getBooleanProperty("svn.enableGitFlow", false);

  // default git-flow settings
  public static final GitFlowConfig defaultConfig = new GitFlowConfig(
    "develop",
    "master",
    "feature/",
    "release/",
    "hotfix/",
    "support/",
    "",
    "origin"
  );
  /**
   * Only develop and feature are set here, so this config is incomplete and matchesMaster always
   * returns false for it.
   */
  public static final GitFlowConfig masterOnlyConfig = new GitFlowConfig(
    "master",
    "",
    "feature/",
    "",
    "",
    "",
    "",
    "origin"
  );

  /**
   * Shared value returned when no remote name is set; save() compares against it to decide whether
   * to write or unset gitflow.origin.
   */
  private static final NamedItem originRemote = new NamedItem("origin");

  public static void setStrictCheck(boolean strictCheck) {
    GitFlowConfig.strictCheck = strictCheck;
  }

  public static boolean getStrictCheck() {
    return strictCheck;
  }

  /**
   * Global switch: when true, hasGitflowSettings needs every branch and prefix key, not just any
   * gitflow entry.
   */
  private static boolean strictCheck = false;

  public static GitFlowConfig create(
    @NotNull String developBranch,
    @NotNull String masterBranch,
    @NotNull String featurePrefix,
    @NotNull String releasePrefix,
    @NotNull String hotfixPrefix,
    @NotNull String supportPrefix,
    @NotNull String versionTagPrefix,
    @Nullable String remoteName
  ) {
    return new GitFlowConfig(
      developBranch,
      masterBranch,
      featurePrefix,
      releasePrefix,
      hotfixPrefix,
      supportPrefix,
      versionTagPrefix,
      remoteName
    );
  }

  /**
   * Checks if Git-Flow can be used with the given repository.
   *
   * @param repo     repository
   * @param settings settings
   * @return true iff it can be used with the repository.
   */
  public static boolean isApplicable(@NotNull GitRepositoryHandle repo, @NotNull GitConfigReader settings) {
    // SVN-backed repositories are allowed only when svn.enableGitFlow is set.
    return !ClientEnvironment.isSvnBacked(repo, settings) || svnEnabled;
  }

  /**
   * Checks if a branch belongs to the origin remote of the git-flow config.
   *
   * @param branch local or remote branch
   * @param cfg    git-flow config
   * @return true iff it is a remote branch that is origin and referred by the config
   */
  public static boolean isBranchOf(@NotNull BranchName branch, @NotNull GitFlowConfig cfg) {
    // A local branch never matches; only a branch tracking the config's remote counts.
    return branch.isRemoteTracking(false)
      && Objects.equals(branch.remote(), cfg.getOriginRemote());
  }

  /**
   * Loads the git-flow settings stored in the repo's config file.
   * Returns <code>null</code> if not configured yet.
   *
   * @param repo     repository
   * @param settings program settings
   * @return git-flow config
   */
  @Nullable
  public static GitFlowConfig load(@NotNull GitRepositoryHandle repo, @NotNull GitConfigReader settings) {
    if (!isApplicable(repo, settings)) {
      return null;
    }

    // If any gitflow section or key is present, the config is read and missing keys fall back to
    // readConfig's defaults.
    final StoredConfig config = repo.getConfig();
    if (!hasGitflowSettings(config)) {
      return null;
    }

    return readConfig(config);
  }

  /**
   * Loads the git-flow config from repo config file.
   *
   * @param repo     repo
   * @param settings program settings
   * @return git-flow config
   * @throws NorteRexException if not configured yet
   */
  @NotNull
  public static GitFlowConfig loadRequired(@NotNull GitRepositoryHandle repo, @NotNull GitConfigReader settings) throws NorteRexException {
    GitFlowConfig cfg = load(repo, settings);
    if (cfg == null) {
      throw new NorteRexException("Git-Flow is not configured anymore.",
        "The Git-Flow configuration has been deactivated/removed from the config file.");
    }
    return cfg;
  }

  /**
   * Loads the git-flow settings from a separated git-flow file.
   *
   * @param repo     repository
   * @param settings settings
   * @return config
   */
  @Nullable
  public static GitFlowConfig loadFromFile(@NotNull GitRepositoryHandle repo, @NotNull GitConfigReader settings) {
    if (!isApplicable(repo, settings)) {
      // don't use Git-Flow config file if git-flow is disabled
      return null;
    }
    // The .gitflow file sits in the git directory, not in the working tree.
    File file = new File(repo.getGitDir(), ".gitflow");
    if (!file.isFile()) {
      return null;
    }

    FileBasedConfig config = new FileBasedConfig(file, repo.getFs());
    try {
      config.load();
    } catch (IOException | ConfigInvalidException e) {
      // Load failures are rethrown unchecked as NorteRexException, so callers see an undeclared
      // checked exception.
      throw sneakyThrow(new NorteRexException(e));
    }
    if (!hasGitflowSettings(config)) {
      return null;
    }

    return readConfig(config);
  }

  /**
   * Writes the git-flow settings to repo config file.
   *
   * @param config   config
   * @param repo     repository
   * @param settings program settings
   */
  public static void save(@NotNull GitFlowConfig config, @NotNull GitRepositoryHandle repo, @NotNull GitConfigReader settings) {
    if (!isApplicable(repo, settings)) {
      // Nothing is written to the config when Git-Flow can't be used.
      throw sneakyThrow(new NorteRexException("Can't use Git-Flow in combination with SVN repositories."));
    }
    StoredConfig cfg = repo.getConfig();
    // A null value unsets the key instead of writing an empty string; see writeSetting.
    writeBranchSetting("develop", config.developBranch, cfg);
    writeBranchSetting("master", config.masterBranch, cfg);
    writePrefixSetting("feature", config.featurePrefix, cfg);
    writePrefixSetting("release", config.releasePrefix, cfg);
    writePrefixSetting("hotfix", config.hotfixPrefix, cfg);
    writePrefixSetting("support", config.supportPrefix, cfg);
    writePrefixSetting("versiontag", config.versionTagPrefix, cfg);
    NamedItem remote = config.getOriginRemote();
    // The remote is stored only when it differs from "origin", so the default leaves no
    // gitflow.origin key.
    if (!Objects.equals(remote.getDescription(), originRemote.getDescription())) {
      writeSetting(null, "origin", remote.getDescription(), cfg);
    } else {
      // reset to default
      cfg.unset("gitflow", null, "origin");
    }

    try {
      cfg.save();
    } catch (IOException e) {
      throw sneakyThrow(new NorteRexException(e));
    }
  }

  /**
   * Removes git-flow config in .git/config.
   *
   * @param repo     repository
   * @param settings settings
   */
  public static void removeConfig(@NotNull GitRepositoryHandle repo, @NotNull GitConfigReader settings) {
    if (!isApplicable(repo, settings)) {
      throw sneakyThrow(new NorteRexException("Can't use Git-Flow in combination with SVN repositories."));
    }
    final StoredConfig config = repo.getConfig();
    // Subsections named "branch.<x>" are removed key by key before the section itself is removed.
    config.unsetSection("gitflow", "branch");
    for (String currSubSection : config.getSubsections("gitflow")) {
      if (currSubSection.startsWith("branch.")) {
        for (String key : config.getNames("gitflow", currSubSection)) {
          config.unset("gitflow", currSubSection, key);
        }
        config.unsetSection("gitflow", currSubSection);
      }
    }
    // The "path" subsection is removed as well, even though this class never writes it.
    config.unsetSection("gitflow", "prefix");
    config.unsetSection("gitflow", "path");
    config.unset("gitflow", null, "origin");

    // The bare [gitflow] section is dropped only when none of its own keys are left.
    if (config.getNames("gitflow", null).isEmpty()) {
      config.unsetSection("gitflow", null);
    }

    try {
      config.save();
    } catch (IOException e) {
      throw sneakyThrow(new NorteRexException(e));
    }
  }

  /**
   * Checks if a remote is tracked by the Git-Flow develop or master branch.
   *
   * @param gitFlowConfig gitflow config
   * @param remotes       remotes
   * @return true if there are branches configured for Git-Flow
   */
  public static boolean hasBranches(@NotNull GitFlowConfig gitFlowConfig, @NotNull RemoteInfo remotes) {
    return findRemoteFor(gitFlowConfig, remotes) != null;
  }

  /**
   * Finds the remote that is tracked by the Git-Flow develop and/or master branch.
   *
   * @param gitFlow git flow config
   * @param remotes remote info
   * @return remote or <code>null</code>
   */
  @Nullable
  public static Describable2 findRemoteFor(@NotNull GitFlowConfig gitFlow, @NotNull RemoteInfo remotes) {
    final RemoteEntryConfig develRc = remotes.findBranchEntry(gitFlow.getDevelopRef());
    final RemoteEntryConfig masterRc = remotes.findBranchEntry(gitFlow.getMasterRef());

    if (develRc == null && masterRc == null) {
      return null;  // neither develop nor master has an entry
    }

    // Only the tracked target branches count; a branch entry that tracks nothing is treated like a
    // missing one.
    BranchName develTrackingBranch = develRc != null ? develRc.getTargetRef() : null;
    BranchName masterTrackingBranch = masterRc != null ? masterRc.getTargetRef() : null;
    if (develTrackingBranch == null && masterTrackingBranch == null) {
      // does not track any of the remote branches we need
      return null;
    }

    NamedItem develRemote = develTrackingBranch != null ? develTrackingBranch.remote() : null;
    NamedItem masterRemote = masterTrackingBranch != null ? masterTrackingBranch.remote() : null;

    // Two different remotes make the result ambiguous, so no remote is returned.
    if (develRemote != null && masterRemote != null && !Objects.equals(develRemote, masterRemote)) {
      // develop and master track different remotes
      return null;
    }

    // When only one of develop and master tracks a remote, that remote is returned.
    return develRemote != null ? develRemote : masterRemote;
  }

  /**
   * Finds the remote that has Git-Flow refs.
   *
   * @param remotes    remotes
   * @param gitFlow    config
   * @param repository repository
   * @return remote
   */
  @Nullable
  public static Describable2 findBranch(@NotNull RemoteInfo remotes, @NotNull GitFlowConfig gitFlow, @NotNull GitRepositoryHandle repository) {
    // prefer origin first
    RemoteRef origin = remotes.getOriginRemote();
    // Origin is checked first so it wins when several remotes have both refs.
    if (origin != null && gitFlow.hasGitflowRefs(origin, repository)) {
      return origin;
    }

    // then check remaining remotes
    for (RemoteRef currRemote : remotes.getRemotes()) {
      if (gitFlow.hasGitflowRefs(currRemote, repository)) {
        return currRemote;
      }
    }
    return null;
  }

  /**
   * Checks if the repository is not on the configured local master branch
   * (see {@link #matchesMaster(BranchName, boolean)}).
   *
   * @param repo repository
   * @return true if there is no current branch, no git-flow config or the current branch is not the master branch
   */
  public static boolean isOffBranch(@NotNull GitRepoSnapshot repo) {
    BranchName currentBranch = repo.getLink();
    GitFlowConfig flowConfig = repo.getSubmodules();
    return (currentBranch == null
      || flowConfig == null
      || !flowConfig.matchesMaster(currentBranch, false));
  }

  private GitFlowConfig(String developBranch,
                        String masterBranch,
                        String featurePrefix,
                        String releasePrefix,
                        String hotfixPrefix,
                        String supportPrefix,
                        String versionTagPrefix,
                        @Nullable String remote) {
    this.developBranch = developBranch;
    this.masterBranch = masterBranch;
    this.featurePrefix = featurePrefix;
    this.releasePrefix = releasePrefix;
    this.hotfixPrefix = hotfixPrefix;
    this.supportPrefix = supportPrefix;
    this.versionTagPrefix = versionTagPrefix;
    this.remoteName = remote;
  }

  public boolean isIncomplete() {
    // develop and feature are not checked: masterOnlyConfig has them set but is still incomplete.
    return (masterBranch.length() == 0
      || releasePrefix.length() == 0
      || hotfixPrefix.length() == 0
      || supportPrefix.length() == 0);
  }

  public BranchName getDevelopRef() {
    return BranchName.branch(developBranch);
  }

  public String getDevelopBranch() {
    return developBranch;
  }

  public BranchName getMasterRef() {
    return BranchName.branch(masterBranch);
  }

  public String getMasterBranch() {
    return masterBranch;
  }

  public String getFeaturePrefix() {
    return featurePrefix;
  }

  public String getReleasePrefix() {
    return releasePrefix;
  }

  public String getHotfixPrefix() {
    return hotfixPrefix;
  }

  public String getSupportPrefix() {
    return supportPrefix;
  }

  public String getVersionTagPrefix() {
    return versionTagPrefix;
  }

  public boolean matchesDevelop(BranchName branch, boolean includingRemote) {
    return branch.getTitle().equals(developBranch) && (includingRemote || branch.isBranch());
  }

  public boolean matchesMaster(BranchName branch, boolean includingRemote) {
    // An incomplete config never matches master, even when the branch name is empty.
    return !isIncomplete() && (branch.getTitle().equals(masterBranch) && (includingRemote || branch.isBranch()));
  }

  public boolean isFeatureBranch(BranchName branch) {
    return hasPrefix(branch, featurePrefix);
  }

  public boolean isHotfixBranch(BranchName branch) {
    return hasPrefix(branch, hotfixPrefix);
  }

  public boolean isReleaseBranch(BranchName branch) {
    return hasPrefix(branch, releasePrefix);
  }

  public boolean isSupportBranch(BranchName branch) {
    return hasPrefix(branch, supportPrefix);
  }

  @NotNull
  public NamedItem getOriginRemote() {
    // A new NamedItem is built on every call, so callers should compare with equals, not ==.
    return remoteName != null ? new NamedItem(remoteName) : originRemote;
  }

  /**
   * Checks if a given remote has Git-Flow branches.
   *
   * @param remote     remote
   * @param repository repository
   * @return true iff the remote has branches for develop and master
   */
  private boolean hasGitflowRefs(@NotNull RemoteRef remote, @NotNull GitRepositoryHandle repository) {
    // Reads the list from BranchRefs2.listRemoteTrackingBranches and needs both <remote>/develop and <remote>/master
    // in it.
    List<BranchName> refs = BranchRefs2.listRemoteTrackingBranches(repository);
    boolean hasDevelop = false;
    boolean hasMaster = false;
    for (BranchName currBranch : refs) {
      // |= keeps scanning after a match; the result is true only if both were found.
      hasDevelop |= currBranch.equals(BranchName.remoteBranch(remote.getDescription(), developBranch));
      hasMaster |= currBranch.equals(BranchName.remoteBranch(remote.getDescription(), masterBranch));
    }
    return hasDevelop && hasMaster;
  }

  private static GitFlowConfig readConfig(StoredConfig cfg) {
    String developBranch = readBranchSetting("develop", defaultConfig.developBranch, cfg);
    // Master and the release, hotfix, support and version tag prefixes default to "", which makes
    // the result incomplete; develop and feature take defaultConfig's values.
    String masterBranch = readBranchSetting("master", "", cfg);
    String featurePrefix = readPrefixSetting("feature", defaultConfig.featurePrefix, cfg);
    String releasePrefix = readPrefixSetting("release", "", cfg);
    String hotfixPrefix = readPrefixSetting("hotfix", "", cfg);
    String supportPrefix = readPrefixSetting("support", "", cfg);
    String versionTagPrefix = readPrefixSetting("versiontag", "", cfg);
    // The remote always gets a value here, so loaded configs never have a null remoteName.
    String remote = readSetting(null, "origin", Assertions.checkNotNull(defaultConfig.remoteName), cfg);

    return new GitFlowConfig(
      developBranch,
      masterBranch,
      featurePrefix,
      releasePrefix,
      hotfixPrefix,
      supportPrefix,
      versionTagPrefix,
      remote
    );
  }

  private static boolean hasPrefix(BranchName branch, String prefix) {
    // An empty prefix would match every branch, so it matches none.
    if (prefix.length() == 0) {
      // no check possible if prefix is empty, just assume 'no'
      return false;
    }

    String name = branch.getTitle();
    int offset = 0;
    NamedItem remote = branch.remote();
    if (remote != null) {
      String remoteName = remote.getDescription();
      // A remote branch name must be "<remote>/<rest>" with a non-empty rest; the prefix is then
      // tested on rest. Example: "origin/feature/x" gives offset 7.
      Assertions.check(name.length() > remoteName.length() + 1);
      Assertions.check(name.startsWith(remoteName));
      Assertions.check(name.charAt(remoteName.length()) == '/');
      offset = remoteName.length() + 1;
    }

    return name.startsWith(prefix, offset);
  }

  private static boolean hasGitflowSettings(StoredConfig config) {
    if (getStrictCheck()) {
      Set<String> settings = config.getNames("gitflow", "prefix");
      // The prefix keys must have a value, but versiontag only has to be present and may be empty.
      return !TextUtils.isNullOrEmpty(config.getString("gitflow", "branch", "master"))
        && !TextUtils.isNullOrEmpty(config.getString("gitflow", "branch", "develop"))
        && !TextUtils.isNullOrEmpty(config.getString("gitflow", "prefix", "feature"))
        && !TextUtils.isNullOrEmpty(config.getString("gitflow", "prefix", "release"))
        && !TextUtils.isNullOrEmpty(config.getString("gitflow", "prefix", "hotfix"))
        && !TextUtils.isNullOrEmpty(config.getString("gitflow", "prefix", "support"))
        && settings.contains("versiontag");
    } else {
      // Lenient mode: any gitflow key or subsection is enough.
      for (String sectionName : config.getSections()) {
        if (sectionName.equals("gitflow")) {
          return config.getNames(sectionName).size() > 0
            || config.getSubsections(sectionName).size() > 0;
        }
      }
      return false;
    }
  }

  private static String readBranchSetting(@NotNull String name, @NotNull String defaultValue, @NotNull Config cfg) {
    return readSetting("branch", name, defaultValue, cfg);
  }

  private static void writeBranchSetting(@NotNull String name, @Nullable String value, @NotNull Config cfg) {
    writeSetting("branch", name, value, cfg);
  }

  private static String readPrefixSetting(@NotNull String name, @NotNull String defaultValue, @NotNull Config cfg) {
    return readSetting("prefix", name, defaultValue, cfg);
  }

  private static void writePrefixSetting(@NotNull String name, @Nullable String newValue, @NotNull Config cfg) {
    writeSetting("prefix", name, newValue, cfg);
  }

  private static String readSetting(@Nullable String subsection, @NotNull String name, @NotNull String defaultValue, @NotNull Config cfg) {
    final String value = cfg.getString("gitflow", subsection, name);
    return value != null ? value : defaultValue;
  }

  private static void writeSetting(@Nullable String subsection, @NotNull String name, @Nullable String newValue, @NotNull Config cfg) {
    if (newValue == null) {
      cfg.unset("gitflow", subsection, name);
      return;
    }
    cfg.setString("gitflow", subsection, name, newValue);
  }

  // throws a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Unchecked cast erased at runtime, so the checked exception passes through without a throws
    // clause; the return type lets callers write "throw sneakyThrow(...)".
    throw (T) thrown;
  }

  private final String developBranch;
  private final String masterBranch;
  private final String featurePrefix;
  private final String releasePrefix;
  private final String hotfixPrefix;
  private final String supportPrefix;
  private final String versionTagPrefix;
  private final String remoteName;
}
