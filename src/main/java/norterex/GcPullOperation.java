/*
 * Gathers staged files and commit data, then commits through the owning action. collectStagedFiles
 * fills refTarget, remoteName, pullState and the amend state, and handleResult passes them all on,
 * so it depends on collectStagedFiles running first.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

class GcPullOperation extends StagedFilesTask {

  private final AmendChecker state = new AmendChecker();

  private String remoteName;
  private AppRegistry pullState;

  private NorteRexConfig refTarget;

  final GitRepoSnapshot repository6;
  final StatusResult2 context;
  final GitCommitAction owner;

  GcPullOperation(final GitCommitAction owner,
                  final RepositoryRoot repo,
                  final TrackingSettings settings,
                  final GitRepoSnapshot repository6,
                  final StatusResult2 context2) {
    super(repo, settings);
    this.owner = owner;
    this.repository6 = repository6;
    this.context = context2;
  }

  @Override
  protected void collectStagedFiles(@NotNull final ClientEnvironment e,
                                    @NotNull final ProgressMonitor monitor,
                                    @NotNull final CancelToken cancel) throws NorteRexException {
    // The staged-file scan reports into the first nine tenths of the monitor's range (0 to 9 of
    // 10).
    super.collectStagedFiles(e, RangedProgressMonitor.scaledSubRange(monitor, 0L, 9L, 10L), cancel);

    final GitRepositoryHandle repo = e.getGitRepo();
    final File gitDir = repo.getGitDir();
    final String commonDirectory = GitRepositoryHandle.getCommonDir(gitDir).getPath();
    refTarget = RefTargets.of(gitDir, commonDirectory);

    // remoteName receives the message template result and pullState the template commit, and both
    // reach doCommit in those argument positions.
    remoteName = CommitSupport.searchMessageTemplate(e, monitor);
    pullState = CommitSupport.findTemplateCommit(e);

    state.checkAmend(e, owner.repositoryContext, cancel);
  }

  @Override
  protected void handleResult(@NotNull final StatusResult2 streamParameters,
                              final DialogParent parent) {
    // The commit is handed to checkUserConfig as a Runnable together with refTarget, the dialog
    // parent and the owner's onCommitted callback.
    GitCommitAction.checkUserConfig(refTarget,
      parent,
      owner.onCommitted,
      () -> owner.doCommit(repository6, context, streamParameters, false, null, remoteName, pullState, state, parent));
  }

}
