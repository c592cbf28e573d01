/*
 * Commit target action whose targets are the parents of the current commit row: one parent is
 * applied directly, and several open the selection dialog.
 */
package norterex;

import java.util.List;

final class RemoteTargetAction extends CommitTargetAction {
    @Override
    protected List listTargets(final LogCommitRow commit) {
        return commit.getParents();
    }

    RemoteTargetAction(final RepositoryNode currentNode, final CommitTargetState state, final RevealSink sink, final DateFormatSource settings, final DialogParent resolver) {
        super(currentNode, state, sink, settings, resolver, null);
    }
}
