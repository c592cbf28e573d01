/*
 * Moves between GitRef parents and children, adds entries and paths, and opens and finishes trees;
 * adding and opening may throw GitException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface TreeOperations {

    GitRef getParent(GitRef entry);

    VcsType getChild(GitRef parent);

    void addEntry(@NotNull GitRef parent, @NotNull VcsType kind, @NotNull GitRef entry) throws GitException;

    void addPath(@NotNull GitRef child, @NotNull VcsType type, @NotNull BranchBinding branch) throws GitException;

    void finish(@NotNull GitRef branch);

    void open(@NotNull GitRef tree) throws GitException;
}
