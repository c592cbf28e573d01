/*
 * A top-level comment. It passes null as its parent, so getParent returns null for it, and it
 * forwards every other argument unchanged to ReplyableComment.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class RootComment
extends ReplyableComment
{
   public RootComment(@NotNull GitLabRepositoryId mergeRequestId, long threadId, long parentId,
                      @NotNull TextSource2 commitId, @NotNull Date timestamp, @NotNull String author,
                      @NotNull String commitMessage, @NotNull GitCommit revision)
   {
      super(mergeRequestId, threadId, parentId, commitId, timestamp, author, commitMessage,
            revision, null);
   }
}
