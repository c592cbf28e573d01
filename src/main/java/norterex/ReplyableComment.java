/*
 * Abstract comment that holds the merge request it was made on and, for a reply, the comment it
 * answers. Both getters are final, so subclasses cannot change either link.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ReplyableComment
extends Comment
{
   private final GitCommit revision;
   private final ReplyableComment parent;
   
   protected ReplyableComment(@NotNull GitLabRepositoryId mergeRequestId, long threadId,
                              long parentId, @NotNull TextSource2 commitId, @NotNull Date timestamp,
                              @NotNull String author, @NotNull String commitMessage,
                              @NotNull GitCommit revision, @Nullable ReplyableComment parent)
   {
      super(mergeRequestId, threadId, parentId, commitId, timestamp, author, commitMessage);
      this.revision = revision;
      // A null parent marks a top-level comment, which is what RootComment passes. A reply links
      // to its parent, so calling getParent repeatedly walks up the chain until it reaches null.
      this.parent = parent;
   }
   
   @NotNull
   public final GitCommit getRevision()
   {
      return this.revision;
   }
   
   @Nullable
   public final ReplyableComment getParent()
   {
      return this.parent;
   }
}
