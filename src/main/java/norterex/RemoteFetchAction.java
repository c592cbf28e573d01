/*
 * Fetches each repository root in the fetchers map, with the value choosing what to fetch. A null
 * entry fetches every git remote and then pulls SVN work trees that have no head state. An active
 * entry runs an SVN pull of its target, and any other entry runs a git fetch of one remote,
 * offering to drop a fetch refspec whose source ref the remote lacks. After fetching, an optional
 * PullPlanner merge, saving settings as defaults, and a submodule update follow. A
 * change-notification is sent when the repository fingerprint changed, and branch states are
 * refreshed in the finally block. The static refreshLocks rewrites the LFS lock caches after each
 * fetch.
 */
package norterex;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.miratra.q.core.prop.BooleanProperty;
import lombok.SneakyThrows;
import org.eclipse.jgit.lib.StoredConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RemoteFetchAction
  extends MultiRepositoryOperation
{
  /**
   * Applied to the lower-cased exception message with matches(), so the message must start with
   * this phrase and have a newline after the ref. Group 1 stops at the first newline because (?s)
   * only takes effect after it. Example: "couldn't find remote ref refs/heads/old\nfatal: ..."
   * yields "refs/heads/old".
   */
  private static final Pattern REMOTE_REF_PATTERN = Pattern.compile("couldn't find remote ref (.*)\n(?s).*");
  /**
   * Read on every refreshLocks call, so a changed setting applies to the next fetch.
   */
  private static final BooleanProperty lfsLocksVerifyProp = new LfsLocksVerifyProperty();

  /**
   * The keys are the repository roots given to the base class; each value is the RemoteUrlEntry
   * looked up by changeset root, possibly null.
   */
  private final Map fetchers;
  private final boolean autoMerge;
  /**
   * Nullable: given to each PullPlanner, and saved as false by saveRemoteSettings when null.
   */
  private final Boolean prune;
  private final BranchCallback gitFactory;
  private final SvnCloneManager stateListener;
  private final boolean rememberAsDefault;
  private final StashSettingsProvider lockCredentials;
  private final FileActions branchStateUpdater;
  private final Checkable monitor;
  /**
   * When non-null, overrides the repository's fetch-tags setting for this run and is saved as the
   * new fetch-tags value if rememberAsDefault is set.
   */
  private final Boolean submoduleOverride;
  private final DialogParent dialogParent;

  @SneakyThrows
  public static void refreshLocks(@Nullable RemoteRef remote, @NotNull RepositoryRoot repository, @NotNull PathChangeListener changeListener, @NotNull ClientEnvironment environment, @NotNull CommandListener commandListener)
  {
    if (repository == null)
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    if (changeListener == null)
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));
    if (environment == null)
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));
    if (commandListener == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "4" }));
    }

    if (!lfsLocksVerifyProp.getValue()) {
      return;
    }
    GitRepositoryHandle gitRepo = environment.getGitRepo();
    // With no remote, the first lfs subsection matches regardless of its host.
    RemoteLocation remoteLocation = remote != null ? remote.getUrl() : null;

    StoredConfig config = gitRepo.getConfig();
    boolean locksVerify = true;
    // The first lfs subsection that matches the remote decides.
    for (String section : config.getSubsections("lfs")) {
      RemoteLocation sectionLocation = RemoteLocation.parse(section);

      // Matching compares only hosts, via getHost(false). If no subsection matches, locksVerify
      // stays true and the locks are refreshed.
      if ((remoteLocation == null) || (Objects.equals(remoteLocation.getHost(false), sectionLocation.getHost(false))))
      {
        try
        {
          // A value that is not a boolean is logged and leaves the default true; the loop still
          // stops at this subsection.
          locksVerify = config.getBoolean("lfs", section, "locksverify", true);
        }
        catch (IllegalArgumentException ex)
        {
          Log.warn(ex);
        }

        break;
      }
    }

    if (!locksVerify) {
      return;
    }
    File localLocksFile = LfsLockCache.getLocalLocksDir(gitRepo);
    File remoteLocksFile = LfsLockCache.getRemoteLocksDir(gitRepo);
    if ((localLocksFile == null) || (remoteLocksFile == null)) {
      return;
    }
    try
    {
      // |= is used rather than || so that the remote file is written even when the local one
      // already changed.
      boolean modified = false;
      modified |= writeAndCompareLocks(true, environment, commandListener, localLocksFile);
      modified |= writeAndCompareLocks(false, environment, commandListener, remoteLocksFile);

      if (modified) {
        Log.info("Locks for " + repository.getDirectory() + " have modified; triggering refresh");
        // The whole tree from the root is marked changed, at infinite depth.
        changeListener.notifyChanged(new RepoPath(repository, UnixPath.ROOT), DepthLevel.INFINITY, true);
      }
    }
    catch (IOException ex)
    {
      throw new NorteRexException(ex);
    }
  }

  /**
   * lockCredentials may be null only when autoMerge is false; prune and submoduleOverride may be
   * null.
   */
  public RemoteFetchAction(@NotNull Map fetchers, boolean autoMerge, @Nullable Boolean prune, @NotNull BranchCallback gitFactory, @NotNull SvnCloneManager stateListener, Boolean submoduleOverride, boolean rememberAsDefault, @Nullable StashSettingsProvider lockCredentials, @NotNull FileActions branchStateUpdater, @NotNull Checkable monitor, @NotNull DialogParent dialogParent)
  {
    super(fetchers.keySet(), true);
    if (fetchers == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    }
    if (gitFactory == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));
    }
    if (stateListener == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "4" }));
    }
    if (branchStateUpdater == null)
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "8" }));
    if (monitor == null)
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "9" }));
    if (dialogParent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "10" }));
    }

    // An auto-merge needs lockCredentials, which are passed to PullPlanner.
    Assertions.check((!autoMerge) || (lockCredentials != null));
    this.autoMerge = autoMerge;
    this.prune = prune;
    this.submoduleOverride = submoduleOverride;
    this.fetchers = fetchers;
    this.gitFactory = gitFactory;
    this.stateListener = stateListener;
    this.rememberAsDefault = rememberAsDefault;
    this.lockCredentials = lockCredentials;
    this.branchStateUpdater = branchStateUpdater;
    this.monitor = monitor;
    this.dialogParent = dialogParent;
  }

  @Override
  @Nullable
  protected EdtResult executeInEnvironment(@NotNull Changeset changeset, @NotNull ClientEnvironment environment, @NotNull OutputLineSink outputSink, @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor progressMonitor, @NotNull CancelToken cancelToken)
    throws NorteRexException
  {
    if (changeset == null)
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    if (environment == null)
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    if (outputSink == null)
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));
    if (changeListener == null)
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));
    if (progressMonitor == null)
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "4" }));
    if (cancelToken == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "5" }));
    }

    try {
      // Null when this root maps to no entry, which selects the fetch-all-remotes branch below.
      RemoteUrlEntry remoteEntry = (RemoteUrlEntry)this.fetchers.get(changeset.getRoot());
      NorteRexConfig pullOptions = NorteRexConfig.open(environment.getRepositoryDirectory(), environment.getGitCommand().getFs());
      // Fetch-tags flag passed to each git fetch: the override if given, else the repository's own
      // isFetchTags.
      boolean mergeEnabled = this.submoduleOverride != null ? this.submoduleOverride.booleanValue() : pullOptions.isFetchTags();
      boolean updateSubmodules = pullOptions.getBoolean(ConfigKey.norterexSubmoduleUpdate);

      Log.info("Fetch " + changeset + " (remote=" + remoteEntry + ";updateSubmodules=" + updateSubmodules + ";rememberAsDefaultForRepository=" + this.rememberAsDefault + ")");
      CommandListener commandListener = outputSink.getOutputMode();
      DialogParent parent = this.gitFactory.getDialogParent();
      // Taken before any fetch and compared after all steps to decide whether a change
      // notification is needed.
      RepositoryFingerprint fingerprint = RepositoryFingerprint.computeFingerprint(environment.getGitRepo());

      RemoteEntry2 fetchSource = remoteEntry != null ? remoteEntry.getEntry() : null;
      RemoteInfo remoteInfo = RemoteInfo.fromHandle(environment.getGitRepo(), environment.getCredentialsProvider());
      PullPlanner resultHandler;
      if (fetchSource == null) {
        resultHandler = PullPlanner.create(null, environment, this.prune, this.lockCredentials);

        boolean failed = false;
        boolean fetched = false;

        // Wraps the remote list so that progress advances per remote; the iterator is also passed
        // as the progress monitor of each fetch.
        ProgressIterator remotes = new ProgressIterator(remoteInfo.getRemotes(), progressMonitor);
        while (remotes.hasNext())
        {
          RemoteRef remote = (RemoteRef)remotes.next();
          progressMonitor.setText(DialogStrings.appendEllipsis("Fetching new commits from " + remote.getUrl().asString()));
          try
          {
            // fetch() throws NorteRexException without declaring it; this lets the catch below compile
            if (false) {
              throw (NorteRexException) null;
            }
            // Pruning here follows the guiPruneDuringFetch config, not this.prune, which only
            // reaches PullPlanner.
            environment.getRemoteFetcher().fetch(remote, null, pullOptions.getBoolean(ConfigKey.guiPruneDuringFetch), mergeEnabled, false, 0, commandListener, remotes);
            fetched = true;
          }
          catch (NorteRexException ex)
          {
            // A failing remote is logged and the loop moves on to the next remote.
            Log.error("Failed to fetch [" + remote.getName() + "] - " + remote.getUrl().toString());
            failed = true;
          }

          // Reviews and locks are handled for each remote even when its fetch failed; reviews are
          // fetched only when a review database can be read.
          ReviewDatabase reviewDatabase = new ReviewDatabase(environment);

          if (reviewDatabase.readDatabase() != null)
          {
            ReviewDatabase.fetchReviewsFromRepo(remote, environment, commandListener);
          }

          refreshLocks(remote, changeset.getRoot(), changeListener, environment, commandListener);
        }

        // Fails only when every attempted remote failed. Example: with three remotes and one
        // failure, failed and fetched are both true and the run continues. With no remotes neither
        // flag is set, so nothing is thrown.
        if ((failed) && (!fetched)) {
          throw new NorteRexException("Could not fetch from any remote.");
        }

        for (SvnRemoteEntry repoNode : remoteInfo.getWorkTrees())
        {
          progressMonitor.setText(DialogStrings.appendEllipsis("Fetching new commits from " + repoNode.getUrl().asString()));
          SvnOperations svnCommand = environment.getSvnCommand();
          // Only work trees whose SVN head state is null are pulled, silently and without progress
          // or cancellation.
          if (svnCommand.getHeadState() == null) {
            svnCommand.pull(repoNode.getRepository(), CommandListener.silent, ProgressMonitor.NO_OP, CancelToken.NEVER);
          }
        }
      } else {
        if (fetchSource.isActive()) {
          SvnRemoteEntry target = fetchSource.getTarget();

          progressMonitor.setText(DialogStrings.appendEllipsis("Fetching new commits from " + target.getUrl().asString()));

          VcsType repository = target.getRepository();

          // The planner is named after the target repository's string form.
          resultHandler = PullPlanner.create(new NamedItem(repository.toString()), environment, this.prune, this.lockCredentials);

          environment.getSvnCommand().pull(repository, commandListener, progressMonitor, cancelToken);
        } else
        {
          // Git remote path: a fetch failure goes to recoverMissingRemoteRef, which rethrows
          // anything it cannot handle.
          RemoteRef remote = fetchSource.getSettings();
          Assertions.checkNotNull(remote);

          progressMonitor.setText(DialogStrings.appendEllipsis("Fetching new commits from " + remote.getUrl().asString()));

          NamedItem remoteItem = remote.toRef();

          resultHandler = PullPlanner.create(remoteItem, environment, this.prune, this.lockCredentials);
          try
          {
            // fetch() throws NorteRexException without declaring it; this lets the catch below compile
            if (false) {
              throw (NorteRexException) null;
            }
            environment.getRemoteFetcher().fetch(remote, null, pullOptions.getBoolean(ConfigKey.guiPruneDuringFetch), mergeEnabled, false, 0, commandListener, progressMonitor);
          } catch (NorteRexException ex) {
            recoverMissingRemoteRef(ex, remoteItem, environment);
          }

          ReviewDatabase.importRemoteReviews(remote, environment);
          refreshLocks(remote, changeset.getRoot(), changeListener, environment, commandListener);
        }
      }

      // Stays null when submodule update is off; updateSubmodulesFor receives it in either case.
      SubmoduleUpdater submoduleUpdater = null;
      if (updateSubmodules)
      {
        submoduleUpdater = SubmoduleUpdater.create(environment.getRepository(), false, null, ClientEnvironmentCache.forEnvironment(environment), this.gitFactory);
      }

      // resultHandler is assigned on every branch above, so it is set here; the merge runs after
      // the fetch and before settings are saved.
      if (this.autoMerge) {
        resultHandler.run(environment, outputSink, parent, cancelToken);
      }

      if (this.rememberAsDefault) {
        saveRemoteSettings(environment);
      }

      SubmoduleUpdater.updateSubmodulesFor(submoduleUpdater, null, true, SubmoduleRecursionMode.always, outputSink.getOutputMode(), changeListener, progressMonitor, cancelToken);

      RepositoryFingerprint currentFingerprint = RepositoryFingerprint.computeFingerprint(environment.getGitRepo());

      if (!fingerprint.equals(currentFingerprint))
      {
        changeListener.notifyChanged(changeset, DepthLevel.INFINITY, false);
      }

      // Skipped if anything above threw, unlike the branch-state update in the finally block.
      this.stateListener.scheduleClone(changeset.getRoot(), changeset.getRepoPath());
    } finally {
      // Runs even when the fetch failed. A failure here is logged and sent to the sink rather than
      // thrown, so it cannot replace an exception already propagating.
      try {
        RepositoryStateUpdater.updateAllStates(changeset.getFile(), this.monitor, environment, this.branchStateUpdater, progressMonitor);
      }
      catch (NorteRexException ex) {
        Log.error(ex.getMessage(), ex);
        outputSink.appendError("Could not update branch states (green and red arrows) due to: " + ex.getMessage());
      }
    }

    return null;
  }

  @SneakyThrows
  private void recoverMissingRemoteRef(@NotNull NorteRexException exception, @NotNull NamedItem remoteItem, @NotNull ClientEnvironment environment) {
    if (exception == null)
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    if (remoteItem == null)
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    if (environment == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));
    }

    // Assumes the exception has a message; lower-casing lets the pattern match regardless of case.
    String message = exception.getMessage().toLowerCase();
    Matcher matcher = REMOTE_REF_PATTERN.matcher(message);
    if (!matcher.matches())
    {
      throw exception;
    }String missingRef = matcher.group(1);

    StoredConfig config = environment.getGitRepo().getConfig();
    String[] fetchSpecs = config.getStringList("remote", remoteItem.getDescription(), "fetch");

    boolean found = false;
    ArrayList remainingSpecs = new ArrayList();
    for (String fetchSpec : fetchSpecs) {
      CgRefSpec refSpec = CgRefSpec.parse(fetchSpec);
      // the message was lower-cased for matching, so compare without case
      if (refSpec.getSource().equalsIgnoreCase(missingRef))
        found = true;
      else {
        remainingSpecs.add(fetchSpec);
      }
    }
    // Every matching spec has already been left out of remainingSpecs, so duplicates are all
    // removed together.
    if (!found)
    {
      throw exception;
    }if (!Dialogs.confirm("Unknown remote branch", "Do you want to remove the fetch clause for unknown remote ref '" + missingRef + "'?", "Your .git/config contains a fetch clause for ref '" + missingRef + "' which seems to be unknown in the remote repository. " + AppLocations.getSecondaryPath() + " can remove this fetch-clause for you.", "Remove", false, this.dialogParent))
    {
      return;
    }config.setStringList("remote", remoteItem.getDescription(), "fetch", remainingSpecs);
    try
    {
      config.save();
    } catch (IOException ex) {
      throw new NorteRexException(ex);
    }
  }

  /**
   * Stores this run's choices as the repository defaults and saves them in one step: prune, a
   * cleared rebase setting for the current branch, and fetch tags when overridden.
   */
  private void saveRemoteSettings(@NotNull ClientEnvironment environment) throws NorteRexException {
    if (environment == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    }
    NorteRexConfig pullOptions = NorteRexConfig.open(environment.getRepositoryDirectory(), environment.getGitCommand().getFs());
    // A null prune is stored as false.
    pullOptions.setBoolean(ConfigKey.guiPruneDuringFetch, this.prune != null && this.prune.booleanValue(), false);

    BranchName currentBranch = environment.getGitRepo().getHeadRef();
    if (currentBranch != null) {
      // Skipped when the head is not on a branch; null clears the branch's rebase setting.
      pullOptions.setBranchRebase(currentBranch, (Boolean)null);
    }

    if (this.submoduleOverride != null) {
      pullOptions.setFetchTags(this.submoduleOverride.booleanValue());
    }

    pullOptions.save();
  }

  /**
   * Lists the local or remote LFS locks into a temporary file beside locksFile, replaces locksFile
   * with it, and reports whether the parsed locks differ. It returns false without writing when
   * the repository has no LFS objects.
   */
  private static boolean writeAndCompareLocks(boolean localLocks, @NotNull ClientEnvironment environment, @NotNull CommandListener commandListener, @NotNull File locksFile) throws IOException, CommandException, NorteRexException
  {
    if (environment == null)
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    if (commandListener == null)
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));
    if (locksFile == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));
    }

    // The parent directory is created even when the method returns early below.
    FileUtils2.ensureDirectory(locksFile.getParentFile());

    if (!environment.getGitRepo().hasLfsObjects()) {
      return false;
    }
    // Created in the same directory as locksFile, so the move below stays within one directory.
    File tempFile = FileUtils2.createTempFile(locksFile.getName(), null, locksFile.getParentFile());
    LfsCommands lockWriter = environment.getLfsCommands();
    try (BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(tempFile))) {
      lockWriter.listLocks(stream, localLocks, true, commandListener);
    }

    Map oldLocks = LfsLockCache.readLocks(locksFile, localLocks);
    Map newLocks = LfsLockCache.readLocks(tempFile, localLocks);

    // The old locks were read before this point, so deleting the file does not affect the
    // comparison.
    FileUtils2.deleteWithRetry(locksFile);
    FileUtils2.moveFileWithRetry(tempFile, locksFile);

    // Compares the parsed maps, not file bytes, so a listing that changes only its formatting
    // counts as unchanged.
    return !oldLocks.equals(newLocks);
  }
}
