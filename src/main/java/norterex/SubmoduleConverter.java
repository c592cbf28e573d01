/*
 * Visitor that removes the target node from the collection it visits and returns JUST_POST_VISIT;
 * TreeUpdater.replaceDirectoryNode runs it on the parent of the node being replaced.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SubmoduleConverter implements NodeVisitor {

    final ModelNode2 target;
    final TreeUpdater owner;

    SubmoduleConverter(TreeUpdater owner, ModelNode2 target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public VisitResult visit(@NotNull NodeCollection nodes) {
        nodes.removeItem(target);
        return VisitResult.JUST_POST_VISIT;
    }

    @Override
    public void afterVisit(@NotNull NodeCollection nodes) {
        // nothing to do
    }
}
