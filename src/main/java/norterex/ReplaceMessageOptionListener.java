/*
 * Answer handler for the prompt that offers to replace a typed message with HEAD's. Every answer
 * first stores the negated checkbox state under the setting key, so checking the box makes later
 * runs skip the prompt; confirming runs the replacement.
 */
package norterex;

class ReplaceMessageOptionListener extends ConfirmOrDeclineAction {

   final String settingKey;
   final CheckboxDialog dialog;
   final Runnable replaceAction;
   final CommitDialog2 owner;

   ReplaceMessageOptionListener(CommitDialog2 owner, String settingKey, CheckboxDialog dialog, Runnable replaceAction) {
      this.owner = owner;
      this.settingKey = settingKey;
      this.dialog = dialog;
      this.replaceAction = replaceAction;
   }

   @Override
   public void handleOption(int button) {
      owner.dialogSettings.setSuppressed(this.settingKey, !this.dialog.isCheckboxChecked());
      super.handleOption(button);
   }

   @Override
   protected void onConfirmed() {
      replaceAction.run();
   }
}
