/*
 * Context-menu handler that adds its single action as a non-default entry;
 * CommitListTree.cleanupExpanded installs it with the tree's copy action.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CopyMenuListener extends AbstractMenuHandler {
    final UiAction action; final CommitListTree tree;
    CopyMenuListener(final CommitListTree tree, final UiAction action) {
        this.tree = tree; this.action = action;
    }

    @Override
    protected void buildMenu(@NotNull final MenuBuilder builder) {
            builder.addNonDefault(action);
    }
}
