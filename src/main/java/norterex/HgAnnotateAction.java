package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * This command passes the currently selected file to its handler.
 */
public final class HgAnnotateAction extends MercurialActionBase {
    private static final Set allowedKinds = LogViewer.fileFilters;
    private final SelectionCallback handler;

    public HgAnnotateAction(@NotNull HgRepositorySelection tree,
                            @NotNull SelectionCallback handler,
                            @NotNull MercurialViewContext settings) {
        super(tree, settings);
        this.handler = handler;
        register();
    }

    /**
     * Passes the selected file to the handler.
     */
    @Override
    protected void performOn(@NotNull HgRepositorySelection tree) {
        Selection paths = tree.getListModel();
        // canHandle guarantees a single selection; a missing model fails the assertion.
        final Changeset path = Assertions.checkNotNull(
                paths.getSingleModel());
        // The second argument is always null from here.
        handler.onSelect(path, null, context.getSettings(), context.getEdtHolder());
    }

    /**
     * Returns true if precondition is satisfied; false otherwise.
     * <p>
     * Precondition is satisfied if a single file is selected and it has one of the allowed statuses.
     */
    @Override
    protected boolean isApplicableTo(@NotNull HgRepositorySelection tree) {
        Selection filter = tree.getListModel();
        // Exactly one item must be selected and it must have at least one of the statuses in
        // LogViewer.fileFilters.
        return filter.isSingle() && filter.hasAnyStatus(allowedKinds);
    }
}
