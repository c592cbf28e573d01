/*
 * Runs the sync for each collected root as a queued command. run iterates the roots with progress,
 * opens a client environment per root, syncs the root and always refreshes its repository states
 * afterwards. Failures recorded in failedRoots during the loop become one CommandException at the
 * end. syncRoot chooses between a push/fetch/pull route with optional submodule update and a route
 * through the SVN operations, depending on whether the remote entry is active. It then compares
 * repository fingerprints to decide on a deep change notification. Within each route, the
 * pullFirst flag sets the order of the two steps.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SyncTask implements CommandSource<EnvironmentFactory>
{
  /**
   * A copy of the map keys. run iterates it, and getKeys hands out a further copy.
   */
  private final Set<RepositoryRoot> roots;
  /**
   * Filled by pushCommits when a push reports ref names and by pushBack on a CommandException. It
   * accumulates over the whole run and decides whether run throws.
   */
  private final List<RepositoryRoot> failedRoots = new ArrayList<RepositoryRoot>();
  private final Map<RepositoryRoot, BranchSyncEntry> branchMap;
  private final BranchCallback contextProvider;
  private final StashSettingsProvider viewOptions;
  private final FileActions eventSink;
  private final Checkable filterSet;
  private final boolean pullFirst;
  private final @Nullable JiraPushSupport rootListener;
  private final SuppressionStore dialogOwner;
  private final DialogParent dialogParent;
  private final boolean confirmBeforeSync;


  public SyncTask(
    final @NotNull Map<RepositoryRoot, BranchSyncEntry> syncEntries,
    final @NotNull BranchCallback contextProvider,
    final @NotNull StashSettingsProvider viewOptions,
    final @NotNull FileActions eventSink,
    final @NotNull Checkable filterSet,
    final boolean pullFirst, final boolean confirmBeforeSync,
    final @Nullable JiraPushSupport rootListener,
    final @NotNull SuppressionStore dialogOwner,
    final @NotNull DialogParent preferences)
  {
    this.contextProvider = contextProvider;
    this.viewOptions = viewOptions;
    this.eventSink = eventSink;
    this.filterSet = filterSet;
    this.pullFirst = pullFirst;
    this.rootListener = rootListener;
    this.branchMap = syncEntries;
    this.roots = new HashSet<RepositoryRoot>(syncEntries.keySet());
    this.dialogOwner = dialogOwner;
    this.dialogParent = preferences;
    this.confirmBeforeSync = confirmBeforeSync;
  }


  @Override
  public @NotNull Set<RepositoryRoot> getKeys()
    {return CopyUtil.copy(roots);}


  @Override
  public @Nullable EdtResult run(final @NotNull EnvironmentFactory envFactory,
    final @NotNull OutputLineSink out, final @NotNull PathChangeListener changeListener,
    final @NotNull ProgressMonitor progressMonitor, final @NotNull CancelToken cancelToken)
    throws NorteRexException
  {
    // Roots are processed one after another. An exception thrown by one root's sync ends the loop
    // after that root's state refresh, and the environment is closed per root by
    // try-with-resources.
    for (final RepositoryRoot targetRoot : new ProgressIterable<RepositoryRoot>(roots, progressMonitor))
    {
      try (final ClientEnvironment env = envFactory.createClientEnvironment(targetRoot))
      {
        final RepoPath targetPath = new RepoPath(targetRoot, UnixPath.ROOT);

        try
        {
          this.syncRoot(targetPath, env, out, changeListener, progressMonitor, cancelToken);
        }
        finally
        {
          // Runs in finally, so states are refreshed even when syncRoot throws part-way through.
          RepositoryStateUpdater.updateAllStates(targetPath.getRoot().getDirectory(), this.filterSet, env, this.eventSink,
            progressMonitor);
        }
      }
    }

    // Recorded failures do not stop the remaining roots; they are reported together. For example,
    // one failure out of three entries gives "Not all local changes could be pushed." with a "Root
    // ... has" sentence.
    if (this.failedRoots.size() > 0)
      {throw new CommandException(this.getFailureMessage(), this.getRootsMessage());}
    else
      {return null;}
  }


  private void syncRoot(final Changeset repoPath, final ClientEnvironment env, final OutputLineSink sink,
    final PathChangeListener changeListener, final ProgressMonitor progressMonitor,
    final CancelToken cancelToken)
    throws NorteRexException
  {
    // Every root iterated comes from the map's key set, so a missing entry breaks the
    // constructor's setup.
    final BranchSyncEntry branch = this.branchMap.get(repoPath.getRoot());
    Assertions.checkNotNull(branch);
    LOG.debug("Syncing " + repoPath + " with " + branch);

    // The user is asked only when confirmation is on and the work tree is not clean, with
    // submodules ignored. Declining returns without syncing and without recording a failure. The
    // answer can be suppressed under "sync.locallyModified".
    if (this.confirmBeforeSync && !env.getGitStatusCommand().isWorkTreeClean(SubmoduleIgnoreMode.ALL))
    {
      if (!Dialogs.ask(SyncTexts.synchronizeName(),
        "Are you sure to sync the repository at '" + PathPrefixMap.toDisplayPath(repoPath.getFile()) + "'?",
        "The repository contains local changes which might result in unexpected conflicts.",
        SyncTexts.synchronizeTitle(), this.dialogOwner, "sync.locallyModified", this.dialogParent))
      {return;}
    }

    final RemoteUrlEntry remote = branch.getRemote();
    final RemoteEntry2 target = remote.getEntry();
    // Taken before any push or pull so that afterwards any change to the repository can be
    // detected.
    final RepositoryFingerprint fingerprintBefore =
      RepositoryFingerprint.computeFingerprint(env.getGitRepo());
    final BranchName currentBranch = branch.getCurrentBranch();

    // An inactive remote entry takes the Git route, with the entry's pull flag passed as
    // allowRebase. An active entry takes the SVN route.
    if (!target.isActive())
    {
      this.syncBranch(branch.isPullEnabled(), repoPath, remote, target, currentBranch, env, sink, changeListener,
        progressMonitor, cancelToken);
    }
    else
      {this.syncInOrder(repoPath, remote, target, currentBranch, env, sink, changeListener, progressMonitor,
        cancelToken);}

    // The repository has changed during sync, so everything below it gets refreshed.
    if (!fingerprintBefore.equals(RepositoryFingerprint.computeFingerprint(env.getGitRepo())))
    {
      changeListener.notifyChanged(repoPath, DepthLevel.INFINITY, false);
    }
  }


  /**
   * The progress is split into three equal parts: the push takes one part, and the pull takes one
   * part for the fetch and one for submodules. With pullFirst set, the push gets part 0 and the
   * pull parts 1 and 2; otherwise the pull gets parts 0 and 1 and the push part 2.
   */
  private void syncBranch(final boolean allowRebase, final Changeset repoPath, final RemoteUrlEntry remote,
    final RemoteEntry2 target, final BranchName currentBranch, final ClientEnvironment env,
    final OutputLineSink sink, final PathChangeListener changeListener,
    final ProgressMonitor progressMonitor, final CancelToken cancelToken)
    throws NorteRexException
  {
    final CommandListener commandListener = sink.getOutputMode();
    if (this.pullFirst)
    {
      this.pushCommits(allowRebase, repoPath, target, currentBranch, env, sink, changeListener, commandListener,
        RangedProgressMonitor.subRangeStarted(progressMonitor, 0, 3));
      this.pullCommits(remote, target, env, sink, changeListener, cancelToken, commandListener,
        RangedProgressMonitor.subRangeStarted(progressMonitor, 1, 3),
        RangedProgressMonitor.subRange(progressMonitor, 2, 3));
    }
    else
    {
      this.pullCommits(remote, target, env, sink, changeListener, cancelToken, commandListener,
        RangedProgressMonitor.subRangeStarted(progressMonitor, 0, 3),
        RangedProgressMonitor.subRange(progressMonitor, 1, 3));
      this.pushCommits(allowRebase, repoPath, target, currentBranch, env, sink, changeListener, commandListener,
        RangedProgressMonitor.subRangeStarted(progressMonitor, 2, 3));
    }
  }


  /**
   * The progress is split into two halves, one for pushBack and one for fetchCommits. pullFirst
   * places pushBack in the first half.
   */
  private void syncInOrder(final Changeset repoPath, final RemoteUrlEntry remote, final RemoteEntry2 target,
    final BranchName currentBranch, final ClientEnvironment env, final OutputLineSink sink,
    final PathChangeListener changeListener, final ProgressMonitor progressMonitor,
    final CancelToken cancelToken)
    throws NorteRexException
  {
    final CommandListener commandListener = sink.getOutputMode();
    final SvnOperations svn = env.getSvnCommand();
    if (this.pullFirst)
    {
      this.pushBack(repoPath, currentBranch, changeListener, env,
        RangedProgressMonitor.subRangeStarted(progressMonitor, 0, 2));
      this.fetchCommits(remote, target, env, sink, svn, cancelToken, commandListener,
        RangedProgressMonitor.subRangeStarted(progressMonitor, 1, 2));
    }
    else
    {
      this.fetchCommits(remote, target, env, sink, svn, cancelToken, commandListener,
        RangedProgressMonitor.subRangeStarted(progressMonitor, 0, 2));
      this.pushBack(repoPath, currentBranch, changeListener, env,
        RangedProgressMonitor.subRangeStarted(progressMonitor, 1, 2));
    }
  }


  private void pushCommits(final boolean allowRebase, final Changeset repoPath, final RemoteEntry2 target,
    final BranchName branchName, final ClientEnvironment env, final OutputLineSink sink,
    final PathChangeListener changeListener, final CommandListener commandListener,
    final ProgressMonitor progressMonitor)
    throws NorteRexException
  {
    final GitRepositoryHandle gitRepo = env.getGitRepo();
    final RemoteInfo remoteInfo = RemoteInfo.fromHandle(gitRepo, env.getCredentialsProvider());
    final PushCollector refSpecBuilder = new PushCollector();
    refSpecBuilder.add(branchName);

    // The refspecs for the single current branch are resolved against the remote info built with
    // the environment's credentials provider.
    final List<CgRefSpec> pushRefSpecs = refSpecBuilder.build(false).resolveSpecs(remoteInfo);

    // Push only if a pushed branch differs from its tracked branch.
    boolean push;
    // When allowRebase is set, the push always happens, and when there are no refspecs it never
    // does. Otherwise it pushes if any refspec's source commit differs from the remote-tracking
    // branch made of the remote name and the destination title. Example: source and tracking
    // branch both at commit A gives no push; a missing tracking branch gives a push. A refspec
    // without a source, or whose destination is not a BranchName, always counts as differing.
    if (allowRebase)
      {push = true;}
    else if (pushRefSpecs.size() == 0)
      {push = false;}
    else
    {
      boolean currentDiffers = false;
      for (final CgRefSpec refSpec : pushRefSpecs)
      {
        final Pathed src = refSpec.getSourceRef();
        final Pathed dest = refSpec.getDestinationRef();
        if ( (src != null) && (dest instanceof BranchName) )
        {
          final BranchName trackingBranch = BranchName.remoteBranch(target.getName(),
            ((BranchName)dest).getTitle());
          try
          {
            if (false) throw (NorteRexException) null;
            final TextSource2 currentCommit = gitRepo.resolve(src);
            final TextSource2 trackedCommit = gitRepo.resolve(trackingBranch);
            // A tracking branch that does not resolve counts as a difference.
            currentDiffers |= (trackedCommit == null) || !Objects.equals(currentCommit, trackedCommit);
          }
          catch (final NorteRexException exc)
          {
            // A failed comparison is only logged and leaves currentDiffers unchanged for that
            // refspec.
            LOG.warn("Failed to compare current branch with tracked branch - though pushing", exc);
          }
        }
        else
          {currentDiffers |= true;}  // <-- couldn't compare
      }
      push = currentDiffers;
    }

    if (push)
    {
      final RemoteRef remoteRef = target.getSettings();
      final Boolean pushForce = PushHelper.getVerifyFlag(env, this.dialogParent);

      // Stderr goes through PushFailureLogger, which shortens the "failed to push some refs" error
      // line.
      final PushFailureLogger failureLogger = new PushFailureLogger(commandListener);
      final PushResult pushResults = env.getGitPushCommand().push(remoteRef, pushRefSpecs, false, false,
        allowRebase, pushForce, failureLogger, progressMonitor);

      PushHelper.reportResult(pushResults, sink, false);

      // Any ref names in the result mark this root as failed. The tracking update, the
      // notifications and, in the Git route, the later pull still run.
      final Set<Pathed> refNames = pushResults.getRefNames();
      if (refNames.size() > 0)
        {this.failedRoots.add(repoPath.getRoot());}

      final PullRequestService trackingService = new PullRequestService(env);
      trackingService.updateForPush(remoteRef, commandListener);

      // This is a shallow notification for the root; the deep one comes from syncRoot's
      // fingerprint check.
      changeListener.notifyChanged(repoPath, DepthLevel.EMPTY, false);
      // Issue handling is applied only when a JiraPushSupport was given, and then to the refs
      // updated by this push.
      if (this.rootListener != null)
        {this.rootListener.resolveBranchIssues(gitRepo, pushResults.getRefUpdates().keySet());}
    }
  }


  private void pullCommits(final RemoteUrlEntry remoteEntry, final RemoteEntry2 target,
    final ClientEnvironment env, final OutputLineSink sink, final PathChangeListener changeListener,
    final CancelToken cancelToken, final CommandListener commandListener,
    final ProgressMonitor progressMonitor, final ProgressMonitor submoduleMonitor)
    throws NorteRexException
  {
    // The planner is created before the fetch and runs only after the fetch and the review import.
    final PullPlanner fetchController = PullPlanner.create(
      remoteEntry, env, null, this.viewOptions);

    final NorteRexConfig branchConfig = NorteRexConfig.open(env.getRepositoryDirectory(),
      env.getGitCommand().getFs());
    // Tag fetching and pruning follow the repository configuration read here; the fetch uses the
    // first progress monitor.
    final boolean keep = branchConfig.isFetchTags();
    env.getRemoteFetcher().fetch(target.getSettings(),
      null, branchConfig.getBoolean(ConfigKey.guiPruneDuringFetch), keep, false,
      0, commandListener, progressMonitor);

    ReviewDatabase.importRemoteReviews(target.getSettings(), env);

    // The updater is created before the planner runs. Submodules are updated only when the
    // submodule-update key is set, and that update uses the second monitor.
    final SubmoduleUpdater smSync = SubmoduleUpdater.create(env.getRepository(),
      false, null, ClientEnvironmentCache.forEnvironment(env), this.contextProvider);
    fetchController.run(env, sink, this.contextProvider.getDialogParent(), cancelToken);

    if (branchConfig.getBoolean(ConfigKey.norterexSubmoduleUpdate))
    {
      smSync.updateSubmodules(null, true,
        SubmoduleRecursionMode.always, true, changeListener, commandListener, submoduleMonitor, cancelToken);
    }
  }


  private void pushBack(final Changeset repoPath, final BranchName currentBranchName,
    final PathChangeListener changeListener, final ClientEnvironment env,
    final ProgressMonitor progressMonitor)
  {
    try
    {
      if (false) throw (CommandException) null;
      // Sets the progress text, notifies a shallow change for the root and passes the current
      // branch, or an empty set when it is null, to issue handling. A CommandException adds the
      // root to failedRoots instead of propagating.
      progressMonitor.setText(DialogStrings.appendEllipsis("Pushing back new commits to SVN repository."));
      changeListener.notifyChanged(repoPath, DepthLevel.EMPTY, false);
      if (this.rootListener != null)
      {
        this.rootListener.resolveBranchIssues(env.getGitRepo(),
          (currentBranchName != null) ? Collections.singleton((Pathed)currentBranchName)
            : Collections.<Pathed>emptySet());
      }
    }
    catch (final CommandException ce)
      {this.failedRoots.add(repoPath.getRoot());}
  }


  private void fetchCommits(final RemoteUrlEntry remoteEntry, final RemoteEntry2 target,
    final ClientEnvironment env, final OutputLineSink sink, final SvnOperations svn,
    final CancelToken cancelToken, final CommandListener commandListener,
    final ProgressMonitor progressMonitor)
    throws NorteRexException
  {
    // The SVN pull runs for the target's repository type, followed by the pull planner as in the
    // Git route.
    final VcsType vcsType = target.getTarget().getRepository();
    progressMonitor.setText(DialogStrings.appendEllipsis(
      "Fetching new commits from " + target.getUrl().asString()));
    final PullPlanner fetchController = PullPlanner.create(
      remoteEntry, env, null, this.viewOptions);
    svn.pull(vcsType, commandListener, progressMonitor, cancelToken);
    fetchController.run(env, sink, this.contextProvider.getDialogParent(), cancelToken);
  }


  private String getFailureMessage()
  {
    // The message depends on whether every entry failed. Three entries with three failures give
    // "Local changes could not be pushed.", while fewer failures give the "Not all" message.
    return this.failedRoots.size() < this.branchMap.size()
      ? "Not all local changes could be pushed."
      : "Local changes could not be pushed.";
  }


  private String getRootsMessage()
  {
    final StringBuilder output = new StringBuilder();
    // Singular wording is used for one root; otherwise the paths are comma-separated. For example,
    // two roots /a and /b give "Roots /a, /b have not been pushed due to overlapping changes."
    if (this.failedRoots.size() == 1)
    {
      output.append("Root ").append(this.failedRoots.get(0).getDirectory().getAbsolutePath()).append(" has ");
    }
    else
    {
      output.append("Roots ");
      final Iterator<RepositoryRoot> iterator = this.failedRoots.iterator();
      while (iterator.hasNext())
      {
        output.append(iterator.next().getDirectory().getAbsolutePath());
        if ( iterator.hasNext() )
          {output.append(", ");}
      }
      output.append(" have ");
    }
    output.append("not been pushed due to overlapping changes.");
    return output.toString();
  }


}
