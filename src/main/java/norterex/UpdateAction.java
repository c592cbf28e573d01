/*
 * Offers Update on a single selected commit and, once the user confirms a dialog, runs an update
 * through the view context's command host. In advanced mode, with bookmarks on the commit, the
 * dialog lets the user pick a bookmark to update to; otherwise the dialog only asks whether to
 * discard changes.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class UpdateAction extends ContextAction<CommitSelectionModel> {

    private final MercurialViewContext viewContext;

    public UpdateAction(@NotNull CommitSelectionModel filterModel, @NotNull MercurialViewContext context) {
        super(filterModel);
        this.viewContext = context;
        // The label goes through super.setName because this class's setName ignores its argument.
        contextChanged();
        super.setName(ActionLabels.toLabel("Update"));
    }

    // Keeps the label set in the constructor.
    @Override
    public void setName(String label) {
    }

    @Override
    protected boolean isApplicableTo(@NotNull CommitSelectionModel filterModel) {
        GraphRevision entry = filterModel.getSingleEntry(false);
        if (entry == null || entry.getCommit() == null) return false;
        // Enabled for any commit other than a working-copy parent, and for a working-copy parent
        // only when it has more than one working-copy parent.
        if (! entry.isWorkingCopyParent()) return true;

        return entry.getWorkingCopyParents().size() > 1;
    }

    @Override
    protected void performOn(@NotNull CommitSelectionModel filterModel) {
        DialogParent callback = viewContext.getDialogParent();
        final GraphRevision entry = filterModel.getSingleEntry(false);
        if (entry == null) return;
        final TextSource2 node = entry.getCommit();
        if (node == null) return;
        final RepoState root = filterModel.getRoot();
        Set branches = entry.getBookmarks();
        // The bookmark dialog appears only in advanced mode with at least one bookmark; a missing
        // log entry or branch ends the action without any dialog.
        if (filterModel.getConfig().isAdvancedMode() && ! branches.isEmpty()) {
            RefName bookmark = entry.getCheckedBookmark();
            LogEntry logEntry = entry.getLogEntry();
            RefName branch = logEntry != null ? logEntry.getBranch() : null;
            if (branch == null) return;
            final UpdateToBookmarkDialog bookmarkDialog = new UpdateToBookmarkDialog(branch, branches, bookmark, callback);
            bookmarkDialog.show(new ConfirmOrDeclineAction() {

                @Override
                protected void onConfirmed() {
                    RefName bookmark = bookmarkDialog.getSelectedBookmark();
                    boolean keepChanges = bookmarkDialog.isThrowAwayChanges();
                    // A chosen bookmark makes this a bookmark update; with none chosen it updates
                    // to the commit. The dialog's throw-away flag is passed on unchanged as
                    // keepChanges.
                    CommandContext operation = bookmark != null ? new BookmarkUpdateCommand(root, bookmark, keepChanges)
                        : new UpdateToCommitOperation(root, node, keepChanges);
                    runCommand(operation);
                }
            });
        } else {
            final DiscardChangesDialog dialog = DiscardChangesDialog.forUpdate(callback);
            dialog.show(new ConfirmOrDeclineAction() {

                @Override
                protected void onConfirmed() {
                    boolean keepChanges = dialog.isThrowAway();
                    runCommand(new UpdateToCommitOperation(root, node, keepChanges));
                }
            });
        }
    }

    private void runCommand(CommandContext op) {
        // With LogPanel as the view context, getSettings returns its resolve task; output is
        // labelled Update.
        viewContext.getSettings().execute(op, new BaseOutputSource("Update"));
    }
}
