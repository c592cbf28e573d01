/*
 * Holds one immutable set of activity details and hands each one out through the overridden
 * CommitAnchor accessors. The details are the commit it is anchored to, the pull request
 * reference, the kind of activity, when it happened, a revision name, a description and an
 * optional message. Every field is assigned once in the constructor and returned unchanged by its
 * getter.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BitbucketActivityInfo extends CommitAnchor
{
   private final CommitKey anchorTarget;
   private final PullRequestBase commitRef;
   private final ActivityKind remote;
   private final Date timestamp;
   private final String revisionName;
   private final String description;
   /**
    * The only optional field: the constructor accepts null here and getMessage is marked nullable,
    * so callers must check it before use.
    */
   private final String message;

   public BitbucketActivityInfo(CommitKey anchorTarget, @NotNull PullRequestBase gitHubCommitRef,
                                @NotNull ActivityKind remote, @NotNull Date timestamp,
                                @NotNull String revisionName, @NotNull String description, @Nullable String message)
   {
      this.anchorTarget = anchorTarget;
      this.commitRef = gitHubCommitRef;
      this.remote = remote;
      this.timestamp = timestamp;
      this.revisionName = revisionName;
      this.description = description;
      this.message = message;
   }

   @NotNull
   @Override
   public PullRequestBase getCommitRef()
   {
      return commitRef;
   }

   @NotNull
   @Override
   public CommitKey getAnchorTarget()
   {
      return anchorTarget;
   }

   @NotNull
   @Override
   public ActivityKind getRemote()
   {
      return remote;
   }

   @NotNull
   @Override
   public String getRevisionName()
   {
      return revisionName;
   }

   @NotNull
   @Override
   public String getDescription()
   {
      return description;
   }

   @NotNull
   @Override
   public Date getTimestamp()
   {
      return timestamp;
   }

   @Nullable
   @Override
   public String getMessage()
   {
      return message;
   }
}
