/*
 * Overrides the hooks of AbstractStartBranchAction for release branches. execute(ProviderChecker)
 * reports the existing release names with the next suggested one. createAction builds a
 * StartReleaseDialog for the release prefix and the develop branch, and refresh supplies the label
 * "Start Release".
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Action to start a new 'release' branch.
 */
public final class StartReleaseAction extends AbstractStartBranchAction {
    public StartReleaseAction(@NotNull final ViewActionContext context,
                              @NotNull final RepositoryContext dispatcher,
                              @NotNull final WindowStateProvider windowState) {
        // The false flag goes to AbstractStartBranchAction, and StartReleaseDialog does not
        // read it.
        super(context, dispatcher, windowState, false);
    }

    @Override
    protected boolean acceptsSelection(final BranchSelectionState selection) {
        // Acceptance depends only on isLocked(); nothing else in the selection is tested.
        return selection.isLocked();
    }

    @Override
    protected BlockSplit execute(final ProviderChecker repository) {
        final GitFlowOperations operations = repository.createChecker();
        // The existing release names and the suggested next name both come from the same
        // GitFlowOperations instance.
        return new BlockSplit(operations.releaseNames(), operations.nextReleaseName());
    }

    @Override
    protected StartBranchDialog createAction(final Set potentialNames, final ValueHolder2 nameProvider,
                                                 final String remote, final GitFlowConfig repository,
                                                 final boolean enabled,
                                                 final WindowStateProvider windowState, final DialogParent parent) {

        // The fetch checkbox state is remembered under "release.start.fetch", no image is given,
        // and enabled is passed to the dialog unchanged.
        return new StartReleaseDialog(this, repository.getReleasePrefix(), potentialNames, nameProvider, remote,
                "Release", "release", "Enter the name of the new release branch. "
                + "This operation will fork a new branch from the '" + repository.getDevelopBranch() + "' branch.",
                "Fetch from '" + repository.getDevelopBranch() + "' branch", context.getSettings(),
                "release.start.fetch", enabled, null, windowState, parent);
    }

    @Override
    protected String refresh() {
        return "Start Release";
    }

    /**
     * These three overrides only delegate to the base class.
     */
    @Override
    public void execute(@NotNull final RepoView view) {
        super.execute(view);
    }

    @Override
    public boolean isVisible(@NotNull final RepoView view) {
        return super.isVisible(view);
    }

    @Override
    public boolean canExecute(@NotNull final RepoView view) {
        return super.canExecute(view);
    }
}
