/*
 * Once the add-tag dialog is confirmed, queues an AddTagOperation with the dialog's name, message,
 * overwrite and signing choices and the action's start revision; the remote is passed only if push
 * was requested, otherwise null.
 */
package norterex;

class AddTagTask extends ConfirmOrDeclineAction {
  final AddTagDialog dialog;
  final RemoteEntry2 remote;
  final AddTagAction action;

  AddTagTask(AddTagAction action, AddTagDialog dialog, RemoteEntry2 remote) {
    super();
    this.action = action;
    this.dialog = dialog;
    this.remote = remote;
  }

  @Override
  protected void onConfirmed() {
    this.action.taskRunner.execute(new AddTagOperation(this.action.repository4, this.dialog.getTagName(), this.action.startRevision2, this.dialog.isForceOverwrite(), this.dialog.getTagMessage(), this.dialog.isPushRequested() ? this.remote : null, this.dialog.isGpgSign()), new BaseOutputSource("Add Tag"));
  }
}
