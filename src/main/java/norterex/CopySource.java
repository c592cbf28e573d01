package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The selection of a {@link CommitListTree} as the source of its copy action.
 */
public class CopySource {
    private final CommitListTree tree;

    public CopySource(@NotNull CommitListTree tree) {
        this.tree = tree;
    }

    /**
     * How many nodes are selected in the tree now.
     */
    public int getSelectedCount() {
        return tree.getSelectedNodes().size();
    }
}
