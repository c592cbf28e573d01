/*
 * Action that offers a rebase for the branch selected in a stash view model. The overridden hooks
 * isApplicableTo, computeApplicable and performOn forward to canRebase, canRebaseTo and
 * performRebase. Those ask RebaseActions whether the selection is a rebase candidate and whether a
 * rebase is needed against the head, and finally start the rebase job with the collaborators held
 * in the fields. The constructor rejects null collaborators and registers the action only after
 * all fields are set.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RebaseActionHandler extends AbstractRepoTask {

    /**
     * These three collaborators are only stored here and passed unchanged to
     * RebaseActions.rebaseJob.
     */
    private final RangeLookup uiContext;

    private final PageSource repoListener;

    private final BranchCallback repoContext;

    public RebaseActionHandler(
            final StashViewModel request, @NotNull final RangeLookup uiContext,
            @NotNull final PageSource repoListener,
            @NotNull final BranchCallback repoContext,
            final ViewActionContext actionContext
    ) {
        super( request, actionContext );
        // The null checks report a zero-based argument index, so 1 means uiContext, the second
        // parameter.
        if (uiContext == null) {
            throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "1" ) );
        }
        if (repoListener == null) {
            throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "2" ) );
        }
        if (repoContext == null) {
            throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "3" ) );
        }
        this.uiContext = uiContext;
        this.repoListener = repoListener;
        this.repoContext = repoContext;
        // Registration runs last so that anything it triggers already sees the assigned fields.
        this.register();
    }

    protected boolean canRebase( @NotNull final StashViewModel request ) {
        if (request == null) {
            throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
        }
        // Only the branch selection decides this check; the head is consulted only by canRebaseTo.
        return RebaseActions.isRebaseCandidate( request.getBranchSelection() );
    }

    protected boolean canRebaseTo( @NotNull final StashViewModel request ) {
        if (request == null) {
            throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
        }
        return RebaseActions.isRebaseNeeded( request.getBranchSelection(), request.getHead() );
    }

    protected void performRebase( @NotNull final StashViewModel request ) {
        if (request == null) {
            throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
        }
        // Only the first selected branch is used. The head must be non-null here, or
        // Assertions.checkNotNull fails. Output is filtered by merge patterns under the git.rebase
        // key, using the context's suppression store.
        RebaseActions.rebaseJob( request.getBranchSelection().requireFirstBranch(), Assertions.checkNotNull( request.getHead() ), this.uiContext, this.repoListener, this.repoContext, this.context, OutputPatterns.forMerge( "git.rebase", this.context.getSuppressionStore() ) );
    }

    /**
     * These overrides accept only StashViewModel instances; any other type fails with
     * ClassCastException when cast.
     */
    @Override
    protected boolean isApplicableTo(@NotNull StashViewModel selectable) {
        if (selectable == null) {
            throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
        }
        return this.canRebase( selectable );
    }

    @Override
    protected boolean computeApplicable(@NotNull StashViewModel object) {
        if (object == null) {
            throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
        }
        return this.canRebaseTo( object );
    }

    @Override
    protected void performOn(@NotNull StashViewModel object) {
        if (object == null) {
            throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
        }
        this.performRebase( object );
    }

}
