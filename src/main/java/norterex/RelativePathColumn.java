/*
 * Adds a Relative Path column that renders a change's directory through the repository tree
 * support and sorts rows by relative path, then by display name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RelativePathColumn extends NameColumn {

    private final RepositoryTreeSupport pathProvider;

    public RelativePathColumn(@NotNull RepositoryTreeSupport provider) {
        super("Relative Path");
        pathProvider = provider;
    }

    /**
     * The directory is written first, and then the display name from NameColumn becomes the link
     * data.
     */
    protected void populate(@NotNull FileChange node, @NotNull TextAttributes attributes) {
        pathProvider.writeDirectory(node, attributes);
        attributes.setLinkData(getDisplayName(node));
    }

    /**
     * Ties on relative path, including two null paths, fall back to natural display-name order.
     * applyOrder then applies the ascending flag to the combined result.
     */
    public int compareRows(@NotNull FileChange node1, @NotNull FileChange node2, boolean ascending) {
        int order = Comparisons.compareNullable(pathProvider.getRelativePath(node1), pathProvider.getRelativePath(node2));
        if (order == 0) {
            order = Comparisons.compareNaturally(getDisplayName(node1), getDisplayName(node2));
        }

        return Comparisons.applyOrder(order, ascending);
    }

    protected void addText(@NotNull Object value, @NotNull TextAttributes attributes) {
        populate((FileChange)value, attributes);
    }

    public int compareWithOrder(@NotNull Object value1, @NotNull Object value2, boolean ascending) {
        return compareRows((FileChange)value1, (FileChange)value2, ascending);
    }
}
