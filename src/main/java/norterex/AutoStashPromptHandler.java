/*
 * Shows the stash question dialog for an AutoStashOperation. When the user presses Save Stash (id
 * 8) with the auto-save box ticked, it turns on the stash-automatically setting.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class AutoStashPromptHandler extends DialogTask {
private StashDialogOwner stashDialog;
  final AutoStashSettings context;
  final AutoStashOperation operation;

  AutoStashPromptHandler(AutoStashOperation operation, AutoStashSettings context) {
    this.operation = operation;
    this.context = context;
  }

  @Override
  @NotNull
  protected BaseDialog createDialog() {
    // Kept in a field so handleOption can read the checkbox state after the dialog closes.
    stashDialog = new StashDialogOwner(operation.name, operation.question,
                                  operation.description,
                                  operation.allowAutoStash,
                                  operation.askBeforeStash,
                                  operation.context);
    return stashDialog;
  }

  @Override
  public void handleOption(int buttonId) {
    super.handleOption(buttonId);
    // The checkbox exists only when askBeforeStash is true, so this check matches the dialog's
    // layout.
    if (operation.askBeforeStash && buttonId == 8 && stashDialog.isAutoSaveSelected()) {
      context.setStashAutomatically(true);
    }
  }
}
