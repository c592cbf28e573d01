/*
 * Gives RowSelectionFilter subclasses access to the ActionBarBuilder node passed at construction
 * and, through that node, to its AcceleratorTable.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

abstract class AbstractNodeBase extends RowSelectionFilter {

    private final ActionBarBuilder node;

    protected AbstractNodeBase(@NotNull final RowSelectionModel model, @NotNull final ActionBarBuilder node) {
        super(model);
        this.node = node;
    }

    @NotNull
    protected final ActionBarBuilder getNode() {
        return node;
    }

    @NotNull
    protected final AcceleratorTable getConfig() {
        // Reads the table from the node on each call instead of caching it.
        return node.getTable();
    }
}
