/*
 * Reacts to the local-or-tracked dialog by revealing one of two commits through the owning action,
 * both with the same anchor.
 */
package norterex;

class RevealChoiceCallback extends TwoOptionHandler {

  final CommitRefProvider commit;
  final NodeKey anchor;
  final TextSource2 commitId;
  final BaseRevealAction owner;


  RevealChoiceCallback(final BaseRevealAction baseRevealAction, final CommitRefProvider localRef, final NodeKey anchor,
                       final TextSource2 trackedCommitId) {
    owner = baseRevealAction;
    commit = localRef;
    this.anchor = anchor;
    commitId = trackedCommitId;
  }

  @Override
  protected void onPrimary() {
    // The local commit id is read from the ref pointer when the button is pressed.
    owner.revealCommit(commit.getCommitId(), anchor);
  }

  @Override
  protected void onSecondary() {
    // The tracked commit id was captured when the dialog was opened.
    owner.revealCommit(commitId, anchor);
  }

}
