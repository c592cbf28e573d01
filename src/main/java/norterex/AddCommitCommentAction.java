/*
 * Adds the add-comment action for a repository node. The action applies and is enabled only when
 * the node has item details whose commit the controller allows. Running it asks the controller to
 * update for that commit against the node's head snapshot. Each overridden hook delegates to one
 * of the three protected helpers.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings({
    "ClassReferencesSubclass",
    "CastToConcreteClass"
})
final class AddCommitCommentAction extends BaseTask {
    private final CommentController controller;

    public AddCommitCommentAction( @NotNull CommentController controller, @NotNull RepositoryNode node, @NotNull ViewActionContext context) {
        super( node, context);
        this.controller = controller;
        // Called last, once the controller field is assigned.
        register();
    }

    protected boolean isApplicable( @NotNull RepositoryNode node) {
        ItemDetails details = node.getDetails(false);

        return details != null &&
            controller.isAllowedFor(Assertions.checkNotNull(details.getCommit()));
    }

    protected boolean isEnabledFor( @NotNull RepositoryNode node) {
        return isApplicable(node);
    }

    protected void execute( @NotNull RepositoryNode node) {
        GitRepoSnapshot key = node.getHead();
        // Re-reads the details rather than reusing a checked value, so null details or a null
        // commit make Assertions.checkNotNull fail here.
        controller.updateFor(Assertions.checkNotNull(Assertions. checkNotNull(node.getDetails(false)).getCommit()), key);
    }

    @Override
    protected boolean computeApplicable( @NotNull RepositoryNode node) {
        return isApplicable(node);
    }

    @Override
    protected boolean isApplicableTo( @NotNull RepositoryNode node) {
        return isEnabledFor(node);
    }

    @Override
    protected void performOn( @NotNull RepositoryNode node) {
        execute(node);
    }
}
