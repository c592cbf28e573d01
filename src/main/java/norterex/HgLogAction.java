/*
 * Repository-selection action that opens the log of the single selected repository node through
 * the ContextVisitor. create builds a variant whose details menu offers the log-selection action
 * from LogViewer, while createForRepository builds one without details, named 'Log Repository'.
 * The action applies only when the selection yields a single node, and performOn checks that again
 * before visiting.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HgLogAction extends MercurialActionBase {

    private final MenuFiller listener;
    private final ContextVisitor logOptions;
    private final MercurialViewContext repositoryRef;

    public static UiAction create(@NotNull HgRepositorySelection selection,
            @NotNull ContextVisitor logOptions, @NotNull MercurialViewContext repositoryRef) {
        final UiAction logAction = LogViewer.createLogSelection(selection, logOptions, repositoryRef);
        // The listener adds the prebuilt logAction to whatever menu getDetails is asked to fill.
        MenuFiller listener = menu -> menu.add(logAction);
        return new HgLogAction(listener, selection, logOptions, repositoryRef);
    }

    public static UiAction createForRepository(HgRepositorySelection selection,
            ContextVisitor logOptions, MercurialViewContext repositoryRef) {
        // A null listener makes getDetails return null, so this variant offers no extra menu.
        UiAction action = new HgLogAction(null, selection, logOptions, repositoryRef);
        action.setName("Log Repository");
        return action;
    }

    private HgLogAction(@Nullable MenuFiller listener, @NotNull HgRepositorySelection selection,
            @NotNull ContextVisitor logOptions, @NotNull MercurialViewContext repositoryRef) {
        super(selection, repositoryRef);
        this.listener = listener;
        this.logOptions = logOptions;
        this.repositoryRef = repositoryRef;
        register();
    }

    @Override
    protected boolean isApplicableTo(@NotNull HgRepositorySelection evt) {
        return (evt.getSingleSelection() != null);
    }

    @Override
    protected void performOn(@NotNull HgRepositorySelection evt) {
        HgRepositoryNode repository = evt.getSingleSelection();
        // Checks again because the selection may have changed since the applicability test.
        if (repository == null) {
            return;
        }
        // OptionalRevision.NONE opens the log without a starting revision.
        this.logOptions.visit(repository.getTreeNode(), OptionalRevision.NONE,
                this.repositoryRef.getSettings(), this.repositoryRef.getEdtHolder());
    }

    @Override
    @Nullable
    public MenuFiller getDetails() {
        return listener;
    }
}
