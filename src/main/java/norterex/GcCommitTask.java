/*
 * When the user confirms, reads the commit dialog's choices, builds the filtered commit message
 * and queues one of two commit tasks whose output goes to a source titled "Commit".
 */
package norterex;

import java.util.Set;

class GcCommitTask extends ConfirmOrDeclineAction {

  final CommitDialog2 options;
  final String branch;
  final GitRepoSnapshot repository;
  final GitCommitAction owner;

  GcCommitTask(GitCommitAction owner, CommitDialog2 options, String branch, GitRepoSnapshot repository) {
    this.owner = owner;
    this.options = options;
    this.branch = branch;
    this.repository = repository;
  }

  @Override
  protected void onConfirmed() {
    final ChangesetCollection selection = options.getSelectedChanges();
    final boolean amend = options.isAmend();
    final PostCommitAction commitTask = options.getCommitTask();

    final boolean signOff = options.isSignOff();
    final boolean bypassHook = options.isBypassHook();

    // The message is filtered with the branch and a filter made for this repository before the
    // formatter wraps it together with owner.messageHolder.
    final String message = GitCommitAction.filterMessageLines(branch, options, CommitSupport.createMessageFilter(repository));
    final CommitMessageFormatter formatter = new CommitMessageFormatter(message, owner.messageHolder, false);
    final BaseOutputSource outputSource = new BaseOutputSource("Commit").setResultHandler(OutputPatterns.forFetch("commit", owner.context.getSuppressionStore()));
    // With local changes included, the selected paths go unchanged to a StageAndCommitTask;
    // otherwise they are first reduced to a set of keys, so duplicate keys collapse before
    // CommitSubmitTask.createForPaths builds the task.
    if (options.isIncludeLocal()) {
      owner.context.getTaskQueue().execute(new StageAndCommitTask(selection.getPaths(), formatter, amend, signOff, bypassHook, commitTask), outputSource);
    }
    else {
      final Set<String> paths = SourceRef.collectKeys(selection.getPaths());
      owner.context.getTaskQueue().execute(CommitSubmitTask.createForPaths(paths, formatter, amend, signOff, bypassHook, commitTask), outputSource);
    }
  }

}
