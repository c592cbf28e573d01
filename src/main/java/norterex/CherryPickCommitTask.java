/*
 * Runs once the chooser is confirmed: it reads the chosen commits and both flags from the dialog,
 * builds a CherryPickCommitsTask and queues it with an output source whose result handler uses the
 * "git.cherryPick" merge patterns.
 */
package norterex;

import java.util.List;

class CherryPickCommitTask extends ConfirmOrDeclineAction {
  CherryPickCommitTask(
      GitCherryPickAction action, CherryPickCommitChooser parent, RepoScanner2 repo) {
    this.action = action;
    this.owner = parent;
    this.entry = repo;
  }

  @Override
  protected void onConfirmed() {
    // getCommits throws unless the dialog's loadCommits has run, so the dialog must have closed
    // through one of its option buttons.
    List entries = this.owner.getCommits();
    CherryPickCommitsTask worker = new CherryPickCommitsTask(
        this.entry,
        entries,
        this.owner.isCommitChecked(),
        this.owner.isAppendShaChecked(),
        null, null,
        this.action.contextOptions,
        null, null
    );
    this.action.context.getTaskQueue().execute(
        worker,
        (new BaseOutputSource(CherryPickTexts.actionName()))
            .setResultHandler(OutputPatterns.forMerge("git.cherryPick",
                this.action.context.getSuppressionStore()))
    );
  }

  final CherryPickCommitChooser owner;
  final RepoScanner2 entry;
  final GitCherryPickAction action;
}
