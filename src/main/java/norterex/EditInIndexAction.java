/*
 * Opens one selected file in a compare run against the index. create returns a plain action.
 * createWithEditor builds a variant that also takes a line pair from the changes model and wraps
 * it in a menu item. canExecute limits the action to a single item in an allowed state. execute
 * hands a RepositoryCompareRunner to the task queue.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class EditInIndexAction extends RepositoryAction {

    private final IndexStore repository;
    private final ChangesFileModel index;
    private final boolean editInIndex;

    public static EditInIndexAction create(@NotNull IndexStore indexStore, @NotNull ChangesFileModel changesModel, ViewActionContext actionContext) {
        return new EditInIndexAction(indexStore, changesModel, actionContext, false);
    }

    public static UiAction createWithEditor(@NotNull IndexStore indexStore,
                                       @NotNull ChangesFileModel changesModel,
                                       ViewActionContext actionContext,
                                       ActionContext uiContext) {
        EditInIndexAction action = new EditInIndexAction(indexStore, changesModel, actionContext, true);
        EditInIndexMenuItem menuItem = new EditInIndexMenuItem("Edit in Index Editor", action, uiContext);
        // Re-evaluates the menu item's enabled state each time the UI context reports a change.
        uiContext.addContextListener(() -> menuItem.refreshEnabled());
        return menuItem;
    }

    private EditInIndexAction(@NotNull IndexStore repository, @NotNull ChangesFileModel index, ViewActionContext actionContext,
                              boolean editInIndex) {
        super(actionContext);
        this.repository = repository;
        this.index = index;
        this.editInIndex = editInIndex;
    }

    @Override
    public boolean canExecute(@NotNull RepoView view) {
        FileSelection selection = view.getSelection();

        if (!selection.isSingleItem())
            return false;

        IndexStatusType key = selection.getSingleChangeType();
        // Intent-to-add and conflicted entries are refused even when their worktree state would
        // otherwise qualify.
        if (key == IndexStatusType.INTENT_TO_ADD || key == IndexStatusType.CONFLICTED)
            return false;

        return selection.hasAnyWorktreeStateIn(FileStatusType.setOf(FileStatusType.MISSING, FileStatusType.MODIFIED, FileStatusType.INDEX_MODIFIED, FileStatusType.ADDED,
                FileStatusType.INDEX_MODIFIED));
    }

    @Override
    public boolean isVisible(@NotNull RepoView view) {
        // The action is hidden whenever isAllMarked reports true for the selection.
        return !view.getSelection().isAllMarked();
    }

    @Override
    public void execute(@NotNull RepoView view) {
        TaskQueue taskQueue = context.getTaskQueue();

        ItemDetail item = view.getSelection().getSingle();
        if (item == null)
            return;
        item = Assertions.checkNotNull(item);

        KeyedSource keyedSource = item.getPath();
        // The extra path stays null unless the item has a source ref that is not shallow; in that
        // case the ref's from-path is passed to the runner.
        UnixPath path = null;
        RefKey source = item.getSource();
        if (source != null && !source.isShallow())
            path = source.getFrom();

        // Only the editor variant asks the changes model for a line pair; the plain action passes
        // null.
        LinePair linePair = editInIndex ? index.createLinePair() : null;

        taskQueue.setRunner(new RepositoryCompareRunner(keyedSource, path, linePair, repository, taskQueue));
    }
}
