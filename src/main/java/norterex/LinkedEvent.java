package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Event that also exposes a VersionRef for its author next to the author name.
 */
public class LinkedEvent
extends AbstractRevision
implements VersionRefProvider
{
   /**
    * Kept separately from the authorName string handed to the superclass.
    */
   private final VersionRef author;
   
   public LinkedEvent(@NotNull RepositoryId2 project, long threadId, long parentId,
                      @NotNull TextSource2 commitId, @NotNull Date timestamp,
                      @NotNull String authorName, @NotNull VersionRef author,
                      @NotNull String commitMessage, @Nullable AbstractRevision parent)
   {
      super(project, threadId, parentId, commitId, timestamp, authorName, commitMessage, parent);
      this.author = author;
   }
   
   @Override
   @NotNull
   public VersionRef getVersionRef()
   {
      return this.author;
   }

   /**
    * The record's key as built by {@link PullRequestRef#buildKey}, "hash/sequence": compared
    * naturally, events of one repository order by their numeric id.
    */
   @NotNull
   public String getSortKey()
   {
      return PullRequestRef.buildKey(getPullRequest());
   }
}
