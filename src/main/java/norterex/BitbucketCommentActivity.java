/*
 * Adds a version reference to the authored review comment and exposes it through
 * VersionRefProvider. Every other constructor argument goes unchanged to AuthoredReviewComment.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BitbucketCommentActivity extends AuthoredReviewComment implements VersionRefProvider
{
   /**
    * Set once in the constructor and never replaced.
    */
   private final VersionRef versionRef;

   public BitbucketCommentActivity(
      @NotNull BitbucketRepositoryId repositoryId, long id, @NotNull TextSource2 commitHash, @NotNull Date timestamp,
      @NotNull String authorName, @NotNull VersionRef versionRef, @NotNull String message,
      @NotNull BitbucketActivityInfo gitHubActivityInfo,
      @Nullable ReviewComment2 parent)
   {
      super(repositoryId, id, commitHash, timestamp, authorName, message, gitHubActivityInfo, parent);
      this.versionRef = versionRef;
   }

   @NotNull
   @Override
   public VersionRef getVersionRef()
   {
      return versionRef;
   }
}
