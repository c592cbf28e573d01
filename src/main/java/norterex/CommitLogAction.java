/*
 * Replays a menu structure into a live menu builder. Each visited action id is looked up through
 * the ActionLookup and added when found, and finish refreshes the builder once the visit is over.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CommitLogAction extends ItemVisitor {

    final MenuBuilder target;
    final ActionLookup selectionMapper;
    final CommitLogMenus owner;

    CommitLogAction(final CommitLogMenus owner, final MenuBuilder target, final ActionLookup selectionMapper) {
        this.owner = owner;
        this.target = target;
        this.selectionMapper = selectionMapper;
    }

    @Override
    protected void finish() {
        target.refreshDirty();
    }

    @Override
    protected void visitAction(@NotNull final ActionId actionId) {
        target.addIfPresent(selectionMapper.find(actionId));
    }

}
