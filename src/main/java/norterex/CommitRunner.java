/*
 * Handles confirmation of the commit dialog. It reads the dialog's options, filters the message
 * lines and wraps the result in a CommitMessageFormatter. It gathers working-tree changes when
 * local changes are included, then queues a CommitSubmitTask under an output source named Commit.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

class CommitRunner extends ConfirmOrDeclineAction {
   final CommitDialog2 dialog;
   final String message;
   final GitRepoSnapshot repository;
   final CommitMessageHistory history;
   final GitRepositoryState state;
   final StatusResult2 statusResult;
   final GitCommitAction commitAction;

   CommitRunner(GitCommitAction commitAction, CommitDialog2 dialog, String message, GitRepoSnapshot repository, CommitMessageHistory history, GitRepositoryState state, StatusResult2 statusResult) {
      super();
      this.commitAction = commitAction;
      this.dialog = dialog;
      this.message = message;
      this.repository = repository;
      this.history = history;
      this.state = state;
      this.statusResult = statusResult;
   }

   @Override
   protected void onConfirmed() {
      boolean includeLocal = this.dialog.isIncludeLocal();
      boolean amend = this.dialog.isAmend();
      PostCommitAction commitListener = this.dialog.getCommitTask();
      boolean mergeCommit = this.dialog.isMergeCommit();
      boolean signOff = this.dialog.isSignOff();
      boolean bypassHook = this.dialog.isBypassHook();
      String filteredMessage = GitCommitAction.filterMessageLines(this.message, this.dialog, CommitSupport.createMessageFilter(this.repository));
      // The last argument is true only while the repository is CHERRY_PICKING.
      CommitMessageFormatter formatter = new CommitMessageFormatter(filteredMessage, this.history, this.state == GitRepositoryState.CHERRY_PICKING);
      List<Changeset> paths = new ArrayList<>();
      // With local changes excluded the path list stays empty.
      if (includeLocal) {
         for (StatusEntry4 entry : (List<StatusEntry4>) this.statusResult.getFiles()) {
            // Entries with an unchanged working tree are skipped; an entry ADDED to the index
            // contributes only its primary changeset, any other entry all of them.
            if (!FileStatusType.isUnchangedKind(entry.getWorkingTreeStatusType())) {
               if (entry.getIndexStatusType() == IndexStatusType.ADDED) {
                  paths.add(entry.getPrimary());
               } else {
                  paths.addAll(entry.getAll());
               }
            }
         }
      }

      this.commitAction.context.getTaskQueue()
         .execute(CommitSubmitTask.createForPath(this.repository, formatter, paths, amend, mergeCommit, signOff, bypassHook, commitListener), new BaseOutputSource("Commit"));
   }
}
