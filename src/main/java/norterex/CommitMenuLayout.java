/*
 * Fills the context menu for the history-rewrite dialog with five actions, given in a fixed order.
 * Only the first action is added with add; the other four use addNonDefault.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CommitMenuLayout extends AbstractMenuHandler
{
    final UiAction firstItem;
    final UiAction secondItem;
    final UiAction thirdItem;
    final UiAction fourthItem;
    final UiAction fifthItem;
    final RewriteHistoryDialog owner;

    CommitMenuLayout(RewriteHistoryDialog host,
                     UiAction first, UiAction second,
                     UiAction third, UiAction fourth, UiAction fifth)
    {
        this.owner = host;
        this.firstItem = first;
        this.secondItem = second;
        this.thirdItem = third;
        this.fourthItem = fourth;
        this.fifthItem = fifth;
    }

    @Override
    protected void buildMenu(@NotNull MenuBuilder menu)
    {
        menu.add(this.firstItem);
        menu.addNonDefault(this.secondItem);
        // refreshDirty is called after the second and after the fourth item, which splits the five
        // actions into groups of two, two and one.
        menu.refreshDirty();
        menu.addNonDefault(this.thirdItem);
        menu.addNonDefault(this.fourthItem);
        menu.refreshDirty();
        menu.addNonDefault(this.fifthItem);
    }
}
