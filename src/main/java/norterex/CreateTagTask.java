/*
 * Runs on confirmation of the tag dialog. It builds a CreateTagOperation from the dialog's name,
 * local flag and overwrite answer plus the command's revision, and submits it through the
 * command's host under "Add Tag".
 */
package norterex;

class CreateTagTask extends ConfirmOrDeclineAction {
    final CreateTagDialog dialog;
    final CreateTagCommand outer;

    CreateTagTask(CreateTagCommand outer, CreateTagDialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }

    @Override
    protected void onConfirmed() {
        CreateTagOperation operation = new CreateTagOperation(this.outer.repository, this.dialog.getTag(), this.outer.revision, this.dialog.isLocal(), this.dialog.isOverwriteConfirmed());
        this.outer.operations.execute(operation, new BaseOutputSource("Add Tag"));
    }
}
