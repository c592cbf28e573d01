/*
 * Describes a drop location: either a whole folder's tab list, where side is 0, tab is null and
 * parent is the folder, or a split beside tab in its SashComposite, where sides -1 and 1 are left
 * and right and -2 and 2 are top and bottom.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

final class TabDropTarget {
    final Composite parent;
    final DockTabFolder tab;
    final int side;

    /**
     * @param side one of -2, -1, 1, 2
     */
    public TabDropTarget(@NotNull SashComposite parent, @NotNull DockTabFolder tab, int side) {
        Assertions.check(side != 0);
        Assertions.check(Math.abs(side) < 3);
        this.parent = parent;
        this.tab = tab;
        this.side = side;
    }

    public TabDropTarget(@NotNull DockTabFolder tab) {
        this.parent = tab;
        this.tab = null;
        this.side = 0;
    }
}
