package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Builds the log view's Open action: it opens the selected files with their external tools, as
 * the Open action of the working tree does, through the same open-files check.
 */
public final class OpenFileAction {

    private OpenFileAction() {
    }

    /**
     * The shell callback is not needed here: the open runs through the context's task queue.
     */
    @NotNull
    public static UiAction create(@NotNull RepositoryNode node, @NotNull ActionContext2 context, @NotNull RemoteCatalog catalog, @NotNull EdtHolder edtHolder) {
        return new ActionItemWidget(new RevertAction2(catalog, context), node);
    }
}
