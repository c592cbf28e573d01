/*
 * Forwards each change of the monospace-font checkbox to the panel, so the line-guide checkbox's
 * enabled state follows it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CommitOptionsEditorListener implements EditorListener {
   final CommitOptionsPanel panel;

   CommitOptionsEditorListener(CommitOptionsPanel panel) {
      this.panel = panel;
   }

   @Override
   public void editorChanged(@NotNull CheckableEditor editor) {
      this.panel.updateLineGuides();
   }
}
