/*
 * Handles the two buttons of the confirmation dialog built in RebaseActions.confirmAndRebase. The
 * primary button queues a plain rebase of HEAD to the target through GitRebaseTask, and the
 * secondary an interactive one through AbstractRebaseCommand. Both title their output with
 * describeRebaseHead for the repository's link and attach the same output patterns.
 */
package norterex;

final class RebaseToCommitTask extends TwoOptionHandler {
  final Pathed target;
  final GitRepoSnapshot status;
  final BranchCallback context;
  final DialogParent dialogParent;
  final ViewActionContext app;
  /**
   * Output patterns, possibly null, attached as the result handler to whichever rebase gets
   * queued.
   */
  final OutputPatterns helpTopic;
  final RangeLookup repository;
  final PageSource options;

  RebaseToCommitTask(Pathed target, GitRepoSnapshot status, BranchCallback context, DialogParent progress, ViewActionContext app, OutputPatterns helpTopic, RangeLookup repository, PageSource options) {
    this.target = target;
    this.status = status;
    this.context = context;
    this.dialogParent = progress;
    this.app = app;
    this.helpTopic = helpTopic;
    this.repository = repository;
    this.options = options;
  }

  @Override
  protected void onPrimary() {
    CommandSource ope = GitRebaseTask.createForBranch(target, true, status, context, dialogParent);
    BaseOutputSource outsource = new BaseOutputSource(RebaseActions.describeRebaseHead(status.getLink()));
    app.getTaskQueue().execute(ope, outsource.setResultHandler(helpTopic));
  }

  @Override
  protected void onSecondary() {
    CommandSource ope = AbstractRebaseCommand.createForTarget(target, status, repository, options, context, dialogParent);
    BaseOutputSource outsource = new BaseOutputSource(RebaseActions.describeRebaseHead(status.getLink()));
    app.getTaskQueue().execute(ope, outsource.setResultHandler(helpTopic));
  }
}
