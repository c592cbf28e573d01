/*
 * Gathers staged files and the extra data a commit needs, then commits through the owner's commit
 * action once the result is handled. collectStagedFiles fills refTarget, description and the amend
 * state, and handleResult reads them. handleResult therefore relies on collectStagedFiles having
 * run first; otherwise refTarget and description are still null.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

class GcFetchOperation extends StagedFilesTask {

  private final AmendChecker state = new AmendChecker();

  private String description;

  private NorteRexConfig refTarget;

  final GitRepoSnapshot repository5;
  final StatusResult2 context;
  final AppRegistry callback;
  final CommitCollectOperation owner;

  GcFetchOperation(final CommitCollectOperation owner,
                   final RepositoryRoot repo,
                   final TrackingSettings settings,
                   final GitRepoSnapshot repository5,
                   final StatusResult2 context2,
                   final AppRegistry callback) {
    super(repo, settings);
    this.owner = owner;
    this.repository5 = repository5;
    this.context = context2;
    this.callback = callback;
  }

  @Override
  protected void collectStagedFiles(@NotNull final ClientEnvironment e,
                                    @NotNull final ProgressMonitor monitor,
                                    @NotNull final CancelToken cancel) throws NorteRexException {
    // The staged-file scan reports into the first nine tenths of the monitor's range (0 to 9 of
    // 10), and the later template search gets the undivided monitor.
    super.collectStagedFiles(e, RangedProgressMonitor.scaledSubRange(monitor, 0L, 9L, 10L), cancel);

    final GitRepositoryHandle repo = e.getGitRepo();
    final File gitDir = repo.getGitDir();
    final String commonDirectory = GitRepositoryHandle.getCommonDir(gitDir).getPath();
    // Both the git directory and its common directory feed RefTargets.of, and the resulting target
    // is what checkUserConfig receives in handleResult.
    refTarget = RefTargets.of(gitDir, commonDirectory);

    description = CommitSupport.searchMessageTemplate(e, monitor);

    state.checkAmend(e, owner.commitAction.repositoryContext, cancel);
  }

  @Override
  protected void handleResult(@NotNull final StatusResult2 streamParameters,
                              final DialogParent parent) {
    // The commit is passed to checkUserConfig as a Runnable, along with refTarget, the dialog
    // parent and the owner's onCommitted callback, and it uses the message template found earlier
    // as its message.
    GitCommitAction.checkUserConfig(refTarget, parent, owner.commitAction.onCommitted, () -> owner.commitAction
      .doCommit(repository5, context, streamParameters, false, null, description, callback, state, parent));
  }

}
