/*
 * Forwards graph content changes to the rebase dialog so its candidate rows are recomputed.
 */
package norterex;

class RebaseContentListener implements ContentListener {

  final RebaseInitializer owner;

  RebaseContentListener(final RebaseInitializer rebaseInitializer) {
    owner = rebaseInitializer;
  }

  @Override
  public void contentChanged() {
    owner.dialog.updateSelection();
  }
}
