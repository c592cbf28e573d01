/*
 * Callback contract that turns one branch ref of a commit row into a menu action, or returns null
 * to skip it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BranchMenuContext
extends SubmenuContext {
    @Nullable
    public UiAction createBranchItem(String label, @NotNull BranchName branch, @NotNull ItemDetails commit, @NotNull RepositoryNode node);
}
