/*
 * Final ActionBarBuilder with no behaviour of its own; its two constructors pass the model to the
 * superclass together with either an ItemsTableBinding or an AcceleratorTable.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RepositoryNode3 extends ActionBarBuilder {
    public RepositoryNode3(@NotNull ItemsTableBinding binding, @NotNull TreeNodeModel model) {
        super(binding, model);
    }

    public RepositoryNode3(@NotNull final AcceleratorTable table, @NotNull final TreeNodeModel model) {
        super(table, model);
    }
}
