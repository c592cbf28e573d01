/*
 * Opens the find dialog on the group's editor and keeps the resulting searcher in a shared holder.
 * Two child actions, forward and backward, read that holder to repeat the search without the
 * dialog. Each search goes through execute. refreshEnabled is passed on so the children's enabled
 * state follows the group's editor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * {@code RepeatableSearchAction} is a {@link UiAction} opening a {@link FindReplaceDialog} and keeping the chosen
 * searcher so that the search can be repeated forward or backward.
 */
public final class RepeatableSearchAction extends SelectionActionBase {

    /**
     * Holds the last searcher; it is also given to findNext and findPrevious during a repeat.
     */
    final ValueHolder2 pendingQueue = new ValueHolder2();
    private final UiAction forwardTask;
    private final UiAction backwardTask;
    private final DialogParent dialogParent;
    final EditorGroup editorGroup;
    private final SearchStateProvider searchProvider;
    /**
     * Guards execute against being re-entered while a search is already running.
     */
    private boolean running;

    public RepeatableSearchAction(@NotNull final EditorGroup editorGroup, @NotNull final SearchStateProvider searchProvider, @NotNull final DialogParent searchSource) {
        super(editorGroup);
        this.editorGroup = editorGroup;
        this.searchProvider = searchProvider;
        this.dialogParent = searchSource;
        // Both children must exist before refreshEnabled runs below, since the override calls
        // refreshEnabled on them.
        this.forwardTask = createAction(true);
        this.backwardTask = createAction(false);

        editorGroup.addGroupListener(this);
        refreshEnabled();
    }

    @Override
    protected boolean accepts(final EditorPane widget) {
        return true;
    }

    @Override
    protected void perform(final EditorPane widget) {
        final FindReplaceDialog searchDialog = new FindReplaceDialog(false, Assertions.checkNotNull(editorGroup.getEditor()), searchProvider, dialogParent);
        searchDialog.show(option -> {
            final TextSearcher state = searchDialog.getSearcher();
            // A dialog closed without a searcher leaves the earlier searcher in place, so repeats
            // keep working.
            if (state != null) pendingQueue.setValue(state);
        });
    }

    @Override
    public void refreshEnabled() {
        super.refreshEnabled();
        forwardTask.refreshEnabled();
        backwardTask.refreshEnabled();
    }

    @NotNull
    public UiAction getForwardTask() {
        return forwardTask;
    }

    @NotNull
    public UiAction getBackwardTask() {
        return backwardTask;
    }

    private UiAction createAction(final boolean dir) {
        return new RepeatSearchAction(this, dir);
    }

    @SuppressWarnings("Duplicates")
    final void execute(final boolean reverse, final TextSearcher state) {
        // A nested call returns at once and does nothing; the finally block clears the flag even
        // when the search throws.
        if (running) return;
        running = true;
        try {
            final EditorPane pane = Assertions.checkNotNull(editorGroup.getEditor());
            if (reverse)
                state.findPrevious(pane, pendingQueue);
            else
                state.findNext(pane, pendingQueue);
        } finally {
            running = false;
        }
    }
}
