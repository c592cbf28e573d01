/*
 * Builds the confirmation dialog that lists the files a CleanOperation's dry run found. It reaches
 * the dialog parent and window state through the operation's job and menu action.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class CleanConfirmPrompt extends DialogTask {
   final List files;
   final CleanOperation operation;

   CleanConfirmPrompt(CleanOperation operation, List files) {
      this.operation = operation;
      this.files = files;
   }

   @Override
   @NotNull
   protected BaseDialog createDialog() {
      ItemSelectionDialog fileListConfirmDialog = new CleanConfirmDialog(this, this.files, "Clean Working Tree", "Are you sure to delete these files?", "Git reported following files and directories to be deleted:", "Delete Files", this.operation.job.parentAction.context.getDialogParent());
      // The dialog's settings are stored under the clean.confirmation key in the menu action's
      // window state.
      fileListConfirmDialog.setSettings("clean.confirmation", 500, this.operation.job.parentAction.parentContext);
      if (fileListConfirmDialog == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return fileListConfirmDialog;
      }
   }
}
