/*
 * Category node with a display label; sortAscending selects date ordering, otherwise no sort order
 * is passed to the parent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SortedNodeGroup extends CategoryNode {
    private final String label;

    public SortedNodeGroup(String shortString, int rank, boolean sortAscending, @NotNull String label) {
        super(shortString, rank, sortAscending ? SortOrder.BY_DATE : null);
        this.label = label;
    }

    @NotNull
    public String getLabel() {
        return this.label;
    }
}
