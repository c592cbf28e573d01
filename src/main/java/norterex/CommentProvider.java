package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommentProvider {

   @Nullable
   ChangeHandler getComment(@NotNull AbstractCommitNode commit);
}
