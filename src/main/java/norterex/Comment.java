/*
 * Abstract base for merge request comments, which adds a numeric id to PullRequestRecord.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public abstract class Comment
extends PullRequestRecord
{
   private final long id;
   
   protected Comment(@NotNull GitLabRepositoryId mergeRequestId, long threadId, long parentId,
                     @NotNull TextSource2 commitId, @NotNull Date timestamp, @NotNull String author,
                     @NotNull String commitMessage)
   {
      // The parent id, not the thread id, goes into the CommitKey passed up. The thread id is kept
      // here and returned by getId.
      super(new CommitKey(mergeRequestId, parentId), commitId, timestamp, author, commitMessage);
      this.id = threadId;
   }
   
   public long getId()
   {
      return this.id;
   }

   @Override
   public String toString()
   {
      return getNumber() + " [" + this.id + "]: " + getUrl();
   }
}
