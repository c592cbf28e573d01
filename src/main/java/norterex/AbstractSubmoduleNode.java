package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Base class of abstract submodule nodes; extended by BranchListItem, NamedSource and RefListItem.
 * Each subclass fills the same six slots: four flags and a short and a full name.
 */
public abstract class AbstractSubmoduleNode {

    public abstract boolean isHead();

    public abstract boolean isCurrentHead();

    public abstract boolean isFlagged();

    public abstract boolean isImportant();

    @NotNull
    public abstract String getName();

    @NotNull
    public abstract String getFullName();
}
