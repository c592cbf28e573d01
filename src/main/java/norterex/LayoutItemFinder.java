/*
 * Visitor that records, in the first slot of a caller-supplied array, a visited item whose name
 * equals id. Each match overwrites the slot, so the last match visited remains; layouts and groups
 * are ignored.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class LayoutItemFinder implements LayoutVisitor {
    final String id;
    final LayoutItem[] found;

    LayoutItemFinder(String id, LayoutItem[] found) {
        this.id = id;
        this.found = found;
    }

    @Override
    public void visitItem(@NotNull LayoutItem item) {
        if (this.id.equals(item.name)) {
            this.found[0] = item;
        }

    }

    @Override
    public void visitLayout(@NotNull DockLayout layout) {
    }

    @Override
    public void visitGroup(@NotNull LayoutGroup group) {
    }
}
