/*
 * Whenever the enterprise checkbox changes, resizes the holder's shell to the new ticked state, so
 * the enterprise section expands or collapses with it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class EnterpriseEditorListener implements EditorListener {

  final ResizingControlHolder holder;
  final GitHubPanel panel;

  EnterpriseEditorListener(GitHubPanel panel, ResizingControlHolder holder) {
    super();
    this.panel = panel;
    this.holder = holder;
  }

  @Override
  public void editorChanged(@NotNull CheckableEditor editor) {
    holder.resizeShell(panel.enterpriseCheckBox.isChecked());
  }
}
