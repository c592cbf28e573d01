/*
 * Holds one merge request's data as a CommitAnchor: its key, global id and per-project iid, target
 * and source, creation time, three texts and a draft flag. All fields are final and are set once
 * in the constructor, and the overridden getters return them unchanged.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class GitCommit
extends CommitAnchor
{
   private final CommitKey key;
   private final long id;
   private final long iid;
   private final PullRequestBase target;
   private final ActivityKind source;
   private final Date createdAt;
   private final String title;
   private final String subject;
   private final String description;
   private final boolean draft;
   
   public GitCommit(CommitKey key, long id, long iid, @NotNull PullRequestBase target,
                    @NotNull ActivityKind remote, @NotNull Date createdAt,
                    @NotNull String revisionSubject, @NotNull String message,
                    @NotNull String description, boolean draft)
   {
      this.key = key;
      this.id = id;
      this.iid = iid;
      this.target = target;
      // The remote parameter is stored as source. toString prints the source before the arrow and
      // the target after it, for example 12 [3456]: source --> target for iid 12 and id 3456.
      this.source = remote;
      this.createdAt = createdAt;
      // The texts do not keep their parameter names: revisionSubject becomes getRevisionName,
      // message becomes getDescription and description becomes getMessage. Keep these pairings
      // when reordering constructor arguments.
      this.title = revisionSubject;
      this.subject = message;
      this.description = description;
      this.draft = draft;
   }
   
   @Override
   public String toString()
   {
      return this.iid + " [" + this.id + "]: " + this.source + " --> " + this.target;
   }
   
   @Override
   @NotNull
   public PullRequestBase getCommitRef()
   {
      return this.target;
   }
   
   @Override
   @NotNull
   public ActivityKind getRemote()
   {
      return this.source;
   }
   
   @Override
   @NotNull
   public CommitKey getAnchorTarget()
   {
      return this.key;
   }
   
   @Override
   @NotNull
   public String getDescription()
   {
      return this.subject;
   }
   
   @Override
   @NotNull
   public String getRevisionName()
   {
      return this.title;
   }
   
   @Override
   @NotNull
   public Date getTimestamp()
   {
      return this.createdAt;
   }
   
   @Override
   @NotNull
   public String getMessage()
   {
      return this.description;
   }

   /**
    * The merge request's number within its project, as used in the project's API paths.
    */
   public long getIid()
   {
      return this.iid;
   }
}
