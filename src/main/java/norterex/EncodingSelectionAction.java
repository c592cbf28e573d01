/*
 * Action that opens an EncodingDialog seeded with the BlameModel's current custom charset. The
 * model and the preferences are package-visible fields because EncodingDialogCloseListener writes
 * the confirmed result back into them through this action.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class EncodingSelectionAction extends UiAction {
   final BlameModel commandContext;
   final BlamePreferences dialogSource;
   private final DialogParent dialogParent;

   public EncodingSelectionAction(@NotNull BlameModel commandContext, @NotNull BlamePreferences dialogSource, @NotNull DialogParent request) {
      if (commandContext == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (dialogSource == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if (request == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else {
         this.commandContext = commandContext;
         this.dialogSource = dialogSource;
         this.dialogParent = request;
      }
   }

   @Override
   protected void executeAction() {
      // A new dialog is built on each run, so it always starts from the charset currently in the
      // model.
      EncodingDialog dialog = new EncodingDialog(this.commandContext.getCustomCharset(), this.dialogParent);
      dialog.show(new EncodingDialogCloseListener(this, dialog));
   }
}
