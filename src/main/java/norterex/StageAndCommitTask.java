/*
 * Commits a group of selected paths in one repository. It scans submodule states and the working
 * tree, stages paths with working tree changes, and puts the submodule root in place of switched
 * SVN submodule paths. It then commits only the chosen paths with the formatted message and
 * optionally runs a post-commit action. Progress gets one range per step taken. Listeners are
 * notified at infinite depth only after every step succeeds.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

final class StageAndCommitTask extends RepositoryGroupedTask {
  private final CommitMessageFormatter commitOptions;
  private final boolean amend;
  private final boolean signOff;
  private final boolean noVerify;
  private final PostCommitAction postCommitAction;

  public StageAndCommitTask(Collection paths, CommitMessageFormatter commitOptions, boolean amend, boolean signOff, boolean noVerify, @Nullable PostCommitAction postCommitAction) {
    super(paths);

    this.commitOptions = commitOptions;
    this.amend = amend;
    this.signOff = signOff;
    this.noVerify = noVerify;
    this.postCommitAction = postCommitAction;
  }

  @Override
  protected void executeGroup(List paths, final ClientEnvironment env, OutputLineSink context, CollectionChangeListener changeListener, ProgressMonitor monitor, final CancelToken cancel) throws NorteRexException {
    Log.debug("Commit " + paths + " (amend=" + this.amend + ";signOff=" + this.signOff + ";noVerify=" + this.noVerify + ")");

    List pathsOfFilesToStage = new ArrayList<>();

    ScanFactory classifier = ScanFactory.of(paths);
    RepoSession session = env.getWorkingTree();
    GitRepositoryHandle repo = session.getRepository();
    final IndexCache indexCache = repo.getIndex(true);
    // Aborts before anything is staged or committed when there is no index.
    if (indexCache == null) {
      throw new NorteRexException("Index file does not exist.");
    }
    SubmoduleStates submoduleStates = SubmoduleStates.scan(new SubmoduleScanContext(repo.getWorkTree(), repo.getFs(), repo.getConfig(), indexCache.getIndex()), true, env.getCredentialsProvider());
    classifier.addStatus(submoduleStates.getRootPath(), DepthLevel.EMPTY);

    WorkingTreeScanner tree = WorkingTreeScanner.create(classifier, session, new CancelMonitorAdapter(cancel));
    // collect the selected paths whose working tree changes have to be staged first
    tree.scan(tree.getTrackedFiles(), new CommitStageListener(paths, pathsOfFilesToStage));

    // These are separate copies: changed feeds the final notification and pathsToCommit feeds the
    // commit, and the submodule step edits them differently.
    Set changed = new HashSet<>(paths);
    Set pathsToCommit = new HashSet<>(paths);

    // Afterwards the commit set holds the submodule root in place of each switched path, the
    // changed set also gains the root, and switched paths leave the staging list.
    stageSvnSubmodules(submoduleStates, pathsOfFilesToStage, pathsToCommit, changed, tree, env, context);

    // Example: files to stage plus a post-commit action give three parts, with add in part 0,
    // commit in part 1 and the post-commit action in part 2.
    int part = 0;
    int parts = 1;
    if (pathsOfFilesToStage.size() > 0) {
      parts++;
    }
    if (this.postCommitAction != null) {
      parts++;
    }

    Log.debug("Files to stage " + pathsOfFilesToStage);
    if (pathsOfFilesToStage.size() > 0) {
      env.getGitAddCommand().add(pathsOfFilesToStage, true, true, context.getOutputMode(), RangedProgressMonitor.subRangeStarted(monitor, part, parts));
      part++;
    }

    Log.debug("Files to commit " + pathsToCommit);
    env.getGitCommitCommand().commitPaths(PathComparator.sortParentFirst(pathsToCommit), this.commitOptions.format(env, this.amend), this.amend, this.signOff, this.noVerify, context.getOutputMode(), RangedProgressMonitor.subRangeStarted(monitor, part, parts));
    part++;
    // cleanUp is reached only when the commit returns normally.
    this.commitOptions.cleanUp(env);

    if (this.postCommitAction != null) {
      this.postCommitAction.run(env, context, RangedProgressMonitor.subRangeStarted(monitor, part, parts), cancel);
    }

    // Reached only if every earlier step succeeded, because no finally block guards this call.
    changeListener.notifyItemsChanged(changed, DepthLevel.INFINITY, false);
  }

  /**
   * Reconfigures switched SVN submodule paths instead of staging them; the submodule root is committed in their place.
   */
  private static void stageSvnSubmodules(SubmoduleStates submoduleStates, List paths, Set changed, Set pathsToCommit, WorkingTreeScanner tree, ClientEnvironment env, OutputLineSink context) throws NorteRexException {
    List switchedPaths = new ArrayList<>();
    Iterator iterator = (new ArrayList<>(paths)).iterator();
    while (iterator.hasNext()) {
      UnixPath path = (UnixPath) iterator.next();
      if (submoduleStates.isSwitched(path)) {
        switchedPaths.add(path);
      }
    }

    // When no selected path is switched, the root check and all SVN work are skipped.
    if (switchedPaths.isEmpty()) {
      return;
    }

    // the submodule root must not be modified yet
    UnixPath rootPath = submoduleStates.getRootPath();
    // Rescans only the root. A null entry skips the modification check.
    ChangedFile rootEntry = ScanResult.scan(tree, Collections.singleton(rootPath)).getTreeEntry(rootPath);
    if (rootEntry != null) {
      EntryInfo head = rootEntry.getIndexStatus();
      // A missing index status counts as unchanged; any other type except UNCHANGED counts as
      // changed.
      boolean indexChanged = head != null && head.getType() != IndexStatusType.UNCHANGED;
      boolean worktreeChanged = !FileStatusType.isUnchangedKind(rootEntry.getWorkingTreeStatus().getType());
      if (indexChanged || worktreeChanged) {
        throw new NorteRexException("SVN submodules can't be committed if '" + PathUtils2.toRelativeString(rootPath) + "' is already modified (changes might be overwritten).");
      }
    }

    Log.debug("Reconfiguring SVN submodule " + switchedPaths);
    iterator = switchedPaths.iterator();
    while (iterator.hasNext()) {
      UnixPath path = (UnixPath) iterator.next();
      // Each switched path goes through the SVN command instead of git add and is removed from the
      // list to stage.
      env.getSvnCommand().addPath(path, context.getOutputMode());
      paths.remove(path);
      // Arguments bind by position: the set named pathsToCommit here is the caller's changed set,
      // and the set named changed below is the caller's pathsToCommit.
      pathsToCommit.add(rootPath);

      changed.remove(path);
      changed.add(rootPath);
    }
  }
}
