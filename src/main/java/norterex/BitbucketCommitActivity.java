/*
 * A Bitbucket commit activity with no state of its own: the constructor forwards every argument,
 * including the activity info and the optional parent comment, straight to AuthoredReviewComment.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BitbucketCommitActivity extends AuthoredReviewComment
{
   public BitbucketCommitActivity(
      @NotNull BitbucketRepositoryId repositoryId,
      long id, @NotNull TextSource2 commitHash, @NotNull Date timestamp, @NotNull String authorName, @NotNull String message,
      BitbucketActivityInfo info,
      @Nullable ReviewComment2 parent)
   {
      super(repositoryId, id, commitHash, timestamp, authorName, message, info, parent);
   }

}
