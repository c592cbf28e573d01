/*
 * Pairs a repository id with the server location used to reach it and, optionally, the id of a
 * parent repository. It serves as a ServerSelection whose label is the id's owner/slug display
 * name and whose string form is that id.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A class that represents a bitbucket project, either as a parent or as a fork */
public final class BitbucketRepositoryRef implements ServerSelection
{
   private final BitbucketRepositoryId repositoryId;
   private final RemoteLocation url;
   /**
    * Null when the repository is given without a parent, as the constructor allows.
    */
   private final BitbucketRepositoryId parentId;

   public BitbucketRepositoryRef(@NotNull BitbucketRepositoryId id, @NotNull RemoteLocation url, @Nullable BitbucketRepositoryId parentId)
   {
      this.repositoryId = id;
      this.url = url;
      this.parentId = parentId;
   }

   public String toString()
   {
      return this.repositoryId.toString();
   }

   @Override
   @NotNull
   public RemoteLocation getServer()
   {
      return url;
   }

   @NotNull
   @Override
   public String getLabel()
   {
      return repositoryId.getDisplayName();
   }

   @NotNull
   public BitbucketRepositoryId getRepositoryId()
   {
      return repositoryId;
   }

   @Nullable
   public BitbucketRepositoryId getParentId()
   {
      return parentId;
   }
}
