/*
 * Commit target action whose targets are the children of the current commit row: one child is
 * applied directly, and several open the selection dialog.
 */
package norterex;

import java.util.List;

final class LocalTargetAction extends CommitTargetAction {
    @Override
    protected List listTargets(final LogCommitRow commit) {
        return commit.getChildren();
    }

    LocalTargetAction(final RepositoryNode currentNode, final CommitTargetState state, final RevealSink sink, final DateFormatSource settings, final DialogParent resolver) {
        super(currentNode, state, sink, settings, resolver, null);
    }
}
