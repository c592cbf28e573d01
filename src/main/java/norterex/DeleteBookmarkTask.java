package norterex;

/**
 * Runs the delete of one bookmark after the user confirms the dialog.
 */
final class DeleteBookmarkTask extends ConfirmOrDeclineAction {
    final CommandHost operations;
    final RepositoryRoot repository;
    final RefName bookmark;

    DeleteBookmarkTask(CommandHost operations, RepositoryRoot repository, RefName bookmark) {
        this.operations = operations;
        this.repository = repository;
        this.bookmark = bookmark;
    }

    @Override
    protected void onConfirmed() {
        this.operations.execute(new DeleteBookmarkOperation(this.repository, this.bookmark), new BaseOutputSource("Delete Bookmark"));
    }
}
