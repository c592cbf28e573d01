/*
 * A concrete AbstractRevision with no state of its own. It forwards every constructor argument
 * unchanged, including the optional parent, and ReferencedEvent builds on it.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SimpleEvent
extends AbstractRevision
{
   public SimpleEvent(@NotNull RepositoryId2 project, long threadId, long parentId,
                      @NotNull TextSource2 commitId, @NotNull Date timestamp, @NotNull String author,
                      @NotNull String commitMessage, @Nullable AbstractRevision parent)
   {
      super(project, threadId, parentId, commitId, timestamp, author, commitMessage, parent);
   }
}
