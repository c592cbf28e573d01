/*
 * Looks up an optional comment handler for a commit.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommentProvider<T> {

   @Nullable
   ChangeHandler getComment(@NotNull T commit);
}
