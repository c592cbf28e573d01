/*
 * Pushes per-repository status to a FileActions listener. commitChanges carries local changes, the
 * head title and the bare flag, stagePatch carries ahead and behind counts, and stage reports
 * whether the remote has moved. The static entry points compute these on demand; each borrows a
 * ClientEnvironment from a ClientEnvironmentCache and releases it in a finally block. An instance
 * registers with the StateCache at construction; after each change it visits every entry and
 * forwards the stored tracking state. Tree item changes are forwarded through notifyStatus for
 * each tracked node.
 */
package norterex;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides state mask management (i.e. showing uncommitted changes, remote potentially ahead)
 * for all root entries.
 */
public final class RepositoryStateUpdater implements FileItemChangeListener, FileStateVisitor, StateUpdateListener {

  private static final Logger2 LOG = LoggerFactory.getLogger("norterex.repository.details");

  private final FileActions listener;
  private final StateCache stateCache;

  // ********************************************************************************************************************************************************
  // Entry point methods.
  //

  public static void updateFromEnvironment(
          File directory, ClientEnvironmentCache session, FileActions listener, CancelToken cancel
  ) {
    // The environment is released before the listener is called; if forCurrentBranch throws,
    // nothing is notified.
    final DirectoryRepository repo = new DirectoryRepository(directory);
    final ClientEnvironment env = session.getEnvironment(repo);
    BranchTrackingState btState = null;
    try {
      btState = BranchTrackingState.forCurrentBranch(env, cancel);
    } finally {
      session.release(env);
    }
    notifyTrackingState(directory, btState, listener);
  }

  public static void updateLocalState(
          File directory, Checkable upToDateState, ClientEnvironment environment, FileActions listener, CancelToken cancel
  ) throws NorteRexException {
    // Local changes are reported before track is called for the directory.
    updateLocalChanges(directory, upToDateState, environment, listener, cancel);

    listener.track(directory);
  }

  public static void updateRemoteState(
          File directory, @NotNull ClientEnvironmentCache session, ClientConfig config, FileActions listener, CancelToken cancel
  ) throws NorteRexException {
    // stage receives the result of isRemoteBehind, true only when the remote branch head is
    // missing locally or not an ancestor.
    listener.stage(directory, isRemoteBehind(directory, session, config, cancel));
  }

  public static void fireUpdate(File directory, FileActions listener) {
    // Reports the remote as not behind without any lookup.
    listener.stage(directory, false);
  }

  public static void updateAllStates(
          @NotNull File directory, @NotNull Checkable upToDateState, @NotNull ClientEnvironment environment, @NotNull FileActions listener, @NotNull TextSink sink
  ) throws NorteRexException {
    sink.setText(DialogStrings.appendEllipsis("Updating local state"));
    // All three steps run in order with CancelToken.NEVER, so this cannot be cancelled; the
    // session wraps the given environment for the two later steps.
    updateLocalState(directory, upToDateState, environment, listener, CancelToken.NEVER);

    ClientEnvironmentCache session = ClientEnvironmentCache.forEnvironment(environment);
    updateFromEnvironment(directory, session, listener, CancelToken.NEVER);

    sink.setText(DialogStrings.appendEllipsis("Updating remote state"));
    updateRemoteState(directory, session, environment.getConfig(), listener, CancelToken.NEVER);
  }

  public static void notifyStatus(RepoItem item, FileActions listener) {
    final GitRepoSnapshot repo = item.getCommit();
    ValidityStatus repositoryValidityStatus = repo.getMode();
    ReachKind icon = item.getIndirectState();
    final ReachKind hoverIcon = item.getDirectState();
    // && binds tighter than ||, so the null check guards only the mode test. The flag is true for
    // a set mode other than VALID or BARE, a file status other than TRACKED, or either reach state
    // other than NONE; a VALID, TRACKED item with both states NONE gives false.
    boolean uncommittedChanges = repositoryValidityStatus != null && (repositoryValidityStatus != ValidityStatus.VALID && repositoryValidityStatus != ValidityStatus.BARE)
            || item.getFileStatus() != FileStatus6.TRACKED || icon != ReachKind.NONE || hoverIcon != ReachKind.NONE;
    final BranchName head = repo.getLink();
    // A null link becomes an empty title, and the last argument is true only for BARE.
    listener.commitChanges(repo.getDirectory(), uncommittedChanges,
            head != null ? head.getTitle() : "",
            repositoryValidityStatus == ValidityStatus.BARE);
  }


  public static void notifyTrackingState(@NotNull File directory, @Nullable BranchTrackingState state, @NotNull FileActions actions) {
    // A null state reports 0 ahead, 0 behind and a null branch title.
    actions.stagePatch(directory, state != null ? state.getAheadCount() : 0, state != null ? state.getBehindCount() : 0,
            state != null && state.getLocalBranch() != null ? state.getLocalBranch().getTitle() : null);
  }

  // ********************************************************************************************************************************************************
  // State listener methods.
  //

  public RepositoryStateUpdater(FileActions listener, StateCache branchCache) {
    this.listener = listener;
    this.stateCache = branchCache;

    // Registering lets the cache call onAfterChange, which visits each entry through visit and
    // notifyState.
    branchCache.addListener(this);
  }

  @Override
  public void onBeforeChange() {
  }

  @Override
  public void onAfterChange() {
    stateCache.forEachEntry(this);
  }

  public void notifyState(File repo, StateEntry state) {
    notifyTrackingState(repo, state.getState(), listener);
  }

  @Override
  public void onFileChanged(@NotNull FileModel fileModel, boolean recursive) {
  }

  @Override
  public void onItemChanged(@NotNull TreeController treeController, boolean recursive) {
    final FileModel model = treeController.getRoot();
    // The tracked nodes are copied into a HashSet before the loop, so the loop does not iterate
    // the model's own collection and duplicates are dropped; nodes without a tree item are
    // skipped.
    for (RepoScanner2 scanner : new HashSet<RepoScanner2>(model.getTrackedNodes())) {
      RepoItem item = (RepoItem) treeController.findNodeFor(scanner.getKey());
      if (item == null) {
        continue;
      }

      notifyStatus(item, listener);
    }
  }

  // ********************************************************************************************************************************************************
  // Implementation methods.
  //

  private static void updateLocalChanges(File directory, Checkable upToDateState, ClientEnvironment environment, FileActions listener, CancelToken cancel) throws NorteRexException {
    // The check recurses through submodules, and its result is inverted into the
    // uncommitted-changes flag.
    final boolean upToDate = RepositoryStateUpdater.isUpToDate(new DirectoryRepository(directory), false, upToDateState, ClientEnvironmentCache.forEnvironment(environment), cancel);
    final GitRepositoryHandle repo5 = environment.getGitRepo();
    final BranchName head = repo5.getHeadRef();
    // conflicted holds isBare(), the position notifyStatus fills with the BARE check.
    final boolean conflicted = repo5.isBare();
    listener.commitChanges(directory, !upToDate,
            head != null ? head.getTitle() : "",
            conflicted);
  }

  /**
   * Returns false as soon as a status path is not a submodule path, or any submodule is not up to
   * date; each submodule is checked by recursing with submodule set true. An invalid submodule
   * counts as up to date. For example, outgoing [lib] with module paths {lib} passes the first
   * test and then recurses into lib.
   */
  private static boolean isUpToDate(
          @NotNull RepositoryRoot repo,
          boolean submodule,
          Checkable upToDateState,
          @NotNull ClientEnvironmentCache session,
          @NotNull CancelToken cancel
  ) throws NorteRexException {
    // Cancellation is checked once at each level; the status call below gets CancelToken.NEVER.
    OperationCancelledException.throwIfCancelled(cancel);

    final ClientEnvironment environment = session.getEnvironment(repo);
    try {
      if (submodule && !environment.isValidRepository()) {
        return true;
      }

      final GitRepositoryHandle repo5 = environment.getGitRepo();

      List<UnixPath> outgoing = environment.getGitStatusCommand().getStatusPaths(false, upToDateState.isEnabled(), CancelToken.NEVER);
      SubmoduleStates modules = SubmoduleStates.scan(SubmoduleScanContext.ofRepository(repo5), false, environment.getCredentialsProvider());
      Set<UnixPath> modulePaths = modules.getPaths();
      if (!modulePaths.containsAll(outgoing)) {
        return false;
      }

      for (UnixPath commit : modulePaths) {
        DirectoryRepository module = DirectoryRepository.create(repo, commit);
        if (!isUpToDate(module, true, upToDateState, session, cancel)) {
          return false;
        }
      }

      return true;
    } finally {
      session.release(environment);
    }
  }


  /**
   * Chooses the remote branch to compare. It takes the upstream if that is remote-tracking;
   * otherwise it takes the head's name on the sole remote or, when there are several, on the first
   * origin remote, and that branch must already exist locally as a remote-tracking branch. It
   * returns false for SVN-backed repositories, a null head ref, no suitable remote, or background
   * fetch disabled. Otherwise it looks up the remote head with ls-remote and reports behind when
   * that commit is unknown locally or isAncestor returns false.
   */
  private static boolean isRemoteBehind(File directory, @NotNull ClientEnvironmentCache session, ClientConfig config, CancelToken cancel) throws NorteRexException {
    final DirectoryRepository repo = new DirectoryRepository(directory);
    final ClientEnvironment env = session.getEnvironment(repo);
    final BranchName remoteBranchName;

    try {
      final GitRepositoryHandle repo5 = env.getGitRepo();
      if (ClientEnvironment.isSvnBacked(repo5, env.getCredentialsProvider())) {
        return false;
      }

      final BranchName localBranch = repo5.getHeadRef();
      if (localBranch == null) {
        return false;
      }

      final BranchName upstreamBranch = RemoteInfo.upstreamOf(localBranch, env);
      if (upstreamBranch != null && upstreamBranch.isRemoteTracking(true)) {
        remoteBranchName = upstreamBranch;
      } else {
        final List<? extends Describable2> remotes = RemoteInfo.fromHandle(repo5, env.getCredentialsProvider()).getRemotes();
        // Take the only remote, otherwise the first origin remote.
        Describable2 remote = null;
        // With zero remotes, or two where neither is origin, remote stays null and false is
        // returned.
        if (remotes.size() != 1) {
          for (Describable2 candidate : remotes) {
            final RemoteRef ref = (RemoteRef) candidate;
            if (ref.isOrigin()) {
              remote = ref;
              break;
            }
          }
        } else {
          remote = remotes.get(0);
        }
        if (remote == null) {
          return false;
        }
        remoteBranchName = BranchName.remoteBranch(remote.getDescription(), localBranch.bareNameInRemote());
        if (!BranchRefs2.listRemoteTrackingBranches(repo5).contains(remoteBranchName)) {
          return false;
        }
      }

      if (!BackgroundFetch.isBackgroundFetchEnabled(remoteBranchName.remote(), repo5.getConfig())) {
        return false;
      }
    } finally {
      session.release(env);
    }

    // The first environment was released before this network call; a new one is borrowed
    // afterwards for the local commit checks.
    LsRemoteCommand lsRemote = new LsRemoteCommand(directory, config.getGitExecutable(), env.getCredentialsProvider());
    TextSource2 remoteCommit = lsRemote.lookupRef(remoteBranchName.remote(), BranchName.branch(remoteBranchName.bareNameInRemote()), CommandListener.logging, cancel);
    // A failed lookup reports the remote as not behind rather than throwing.
    if (remoteCommit == null) {
      LOG.debug("Could not determined remote commit for '" + remoteBranchName + "'.");
      return false;
    }

    final ClientEnvironment env1 = session.getEnvironment(repo);
    try {
      return !env1.getGitRepo().hasCommit(remoteCommit) || // Remote commit is not known locally.
              !CommitReachability2.isAncestor(remoteBranchName, new LabeledValue(remoteCommit), env1.getGitRepo(), cancel);
    } finally {
      session.release(env1);
    }
  }

  @Override
  public void visit(File item, Object state) {
    notifyState(item, (StateEntry) state);
  }
}
