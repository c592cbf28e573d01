package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tree filter that matches requests with a scanner that the configurator accepts, and configures
 * each matching request's repository.
 */
public final class ReviewTreeFilter extends TreeFilterBase {

    private final ReviewDatabaseConfigurator filter;

    public ReviewTreeFilter(@NotNull ReviewContext context, @NotNull StashViewModel request, @NotNull ActionContext2 context2) {
        super(request);
        filter = new ReviewDatabaseConfigurator(context, context2);
        // Called after the field is set, because initialize may call back into accepts or applyTo.
        initialize();
    }

    protected boolean accepts(@NotNull StashViewModel request) {
        RepoScanner2 model = request.getSingleSelection();
        return model != null && filter.isApplicable(model);
    }

    protected void applyTo(@NotNull StashViewModel request) {
        filter.configure(request.getRepository());
    }

    @Override
    protected boolean matchesItem(@NotNull Object object) {
        // Items are assumed to be ActionRequests; any other object fails with a
        // ClassCastException.
        return accepts((StashViewModel) object);
    }

    @Override
    protected void applyItem(@NotNull Object object) {
        applyTo((StashViewModel) object);
    }
}
