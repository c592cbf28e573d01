/*
 * Offers a repository-view action that sets up the review database for the selected repository.
 * The action applies only when exactly one repository is selected and the configurator reports
 * that it needs initialization. Running it passes that selection to configure. The constructor
 * registers the action once the configurator has been created.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RepositoryViewConfigureReviewAction extends RepoTaskBase {

    private final ReviewDatabaseConfigurator filter;

    public RepositoryViewConfigureReviewAction(@NotNull ReviewContext context, @NotNull StashViewModel request, @NotNull ViewActionContext context2) {
        super(request);
        filter = new ReviewDatabaseConfigurator(context, context2);
        register();
    }

    protected boolean accepts(@NotNull StashViewModel request) {
        RepoScanner2 model = request.getSingleSelection();
        return model != null && filter.needsInitialization(model);
    }

    protected void applyTo(@NotNull StashViewModel request) {
        filter.configure(request.getSingleSelection());
    }

    @Override
    protected boolean isApplicableTo(@NotNull StashViewModel object) {
        return accepts(object);
    }

    @Override
    protected void performOn(@NotNull StashViewModel object) {
        applyTo(object);
    }
}
