/*
 * Close listener for EncodingDialog. When the dialog is confirmed, it writes the chosen charset
 * into the owning action's BlameModel and stores the charset's name in its BlamePreferences. A
 * null charset clears both.
 */
package norterex;

import java.nio.charset.Charset;

class EncodingDialogCloseListener extends ConfirmOrDeclineAction {
   final EncodingDialog dialog;
   final EncodingSelectionAction owner;

   EncodingDialogCloseListener(EncodingSelectionAction owner, EncodingDialog dialog) {
      super();
      this.owner = owner;
      this.dialog = dialog;
   }

   @Override
   protected void onConfirmed() {
      Charset charset = this.dialog.getCharset();
      this.owner.commandContext.setCustomCharset(charset);
      // The preferences keep only the name, or null when no charset is set.
      this.owner.dialogSource.setEncoding(charset != null ? charset.name() : null);
   }
}
