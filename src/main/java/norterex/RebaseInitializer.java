/*
 * Completion task of the rebase dialog: it registers the listeners, reads HEAD, then computes the
 * candidates and the first state.
 */
package norterex;

class RebaseInitializer implements Runnable {

  final RebaseDialog dialog;

  RebaseInitializer(final RebaseDialog rebaseDialog) {
    dialog = rebaseDialog;
  }

  @Override
  public void run() {
    final RefTreePanel refTree = dialog.getCommitSelection();
    refTree.addListener(new RebaseContentListener(this));
    refTree.addSelectionListener(new RebaseSelectionListener(this));
    if (dialog.forkCheckbox != null) {
      dialog.forkCheckbox.addListener(new RebaseEditorListener(this));
    }
    // headCommit must be set before updateSelection and refresh. initialized flips last so the
    // first pass shows no error text.
    dialog.headCommit = dialog.repository.getHeadCommit();
    dialog.updateSelection();
    dialog.refresh();
    dialog.isValid();
    dialog.initialized = true;
  }
}
