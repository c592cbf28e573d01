/*
 * Refreshes the rebase dialog whenever the fork checkbox changes, because that choice decides
 * whether descendants join the rebased set.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RebaseEditorListener implements EditorListener {

  final RebaseInitializer owner;

  RebaseEditorListener(final RebaseInitializer rebaseInitializer) {
    owner = rebaseInitializer;
  }

  @Override
  public void editorChanged(@NotNull final CheckableEditor editor2) {
    owner.dialog.refresh();
  }
}
