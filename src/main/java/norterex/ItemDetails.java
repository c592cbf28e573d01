package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A tree item with optional name, description and head, and a list of children that is never null.
 */
public interface ItemDetails extends NodeWithKey {
    public @Nullable String getName();

    public @Nullable String getDescription();

    public @NotNull List getChildren();

    public boolean isExpanded();

    public @Nullable TextSource2 getHead();

    /**
     * The commit of the row; null for a row without one, such as the working tree.
     */
    public @Nullable TextSource2 getCommit();

    /**
     * The branches and tags of the row.
     */
    public @NotNull List<BranchListItem> getRefs();

    /**
     * The file conflict of the row; null while none is loaded.
     */
    public @Nullable FileConflictInfo getRef();
}
