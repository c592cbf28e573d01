/*
 * A SimpleEvent that also carries a StashCommitData target reference, which it exposes through
 * HasTargetRef.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReferencedEvent
extends SimpleEvent
implements HasTargetRef
{
   private final StashCommitData targetRef;
   
   public ReferencedEvent(@NotNull RepositoryId2 project, long threadId, long parentId,
                          @NotNull TextSource2 commitId, @NotNull Date timestamp,
                          @NotNull String author, @NotNull String commitMessage,
                          StashCommitData targetRef, @Nullable AbstractRevision parent)
   {
      super(project, threadId, parentId, commitId, timestamp, author, commitMessage, parent);
      // The targetRef parameter carries no annotation and is stored unchecked, yet getTargetRef is
      // marked NotNull, so callers must pass a non-null value.
      this.targetRef = targetRef;
   }
   
   @Override
   @NotNull
   public StashCommitData getTargetRef()
   {
      return this.targetRef;
   }
}
