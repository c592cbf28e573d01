/*
 * Callback contract for comment menu items: getItemLabel returning null hides an entry, and
 * createItem returning null skips its action.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommentMenuContext
extends SubmenuContext {
    @Nullable
    public String getItemLabel(@NotNull LogEntry2 entry);

    @Nullable
    public UiAction createItem(@NotNull String label, @NotNull LogEntry2 entry, @NotNull ItemDetails commit, @NotNull RepositoryNode node);
}
