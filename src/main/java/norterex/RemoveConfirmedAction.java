/*
 * On confirmation, reads the files checked in RemoveDialog and its delete-local choice, then runs
 * the removal under the "Remove" output label.
 */
package norterex;

class RemoveConfirmedAction extends ConfirmOrDeclineAction {

  final RemoveDialog dialog;
  final RemoveAction owner;

  RemoveConfirmedAction(final RemoveAction removeAction,
      final RemoveDialog removeDialog) {
    owner = removeAction;
    dialog = removeDialog;
  }

  @Override
  protected void onConfirmed() {
    final ChangesetCollection entries = dialog.getSelection();
    owner.context.getSettings().execute(
        new RemoveOperation(entries.getPaths(), dialog.isDeleteLocal()),
        new BaseOutputSource("Remove"));
  }
}
