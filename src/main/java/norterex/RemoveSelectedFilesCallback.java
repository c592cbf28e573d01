/*
 * Once the remove page is confirmed, queues a RemoveFilesTask over the checked paths, deleting
 * local files only if the page's option was checked.
 */
package norterex;

class RemoveSelectedFilesCallback extends ConfirmOrDeclineAction {
    final RemoveFilesPage page;
    final RemoveFilesCommand owner;

    RemoveSelectedFilesCallback(RemoveFilesCommand command, RemoveFilesPage removePage) {
        this.owner = command;
        this.page = removePage;
    }

    @Override
    protected void onConfirmed() {
        ChangesetCollection files = this.page.getSelectedFiles();
        this.owner.context.getTaskQueue().execute(new RemoveFilesTask(files.getPaths(), this.page.isDeleteLocalFile()), new BaseOutputSource("Remove"));
    }
}
