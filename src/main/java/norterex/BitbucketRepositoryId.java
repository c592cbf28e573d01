/*
 * Identifies a Bitbucket repository by owner and slug, both lowercased on construction, so ids
 * that differ only in case are equal and share a hash code. The name, display name, id, string
 * form and remote path are all derived from the same owner/slug pair.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class BitbucketRepositoryId implements RepositoryIdentity
{
   private final String owner;
   private final String slug;

   public BitbucketRepositoryId(@NotNull String owner, @NotNull String slug)
   {
      this.owner = owner.toLowerCase();
      this.slug = slug.toLowerCase();
   }

   public String toString()
   {
      return owner + "/" + slug;
   }

   public boolean equals(Object obj)
   {
      // Compares exact classes, so an instance of any subclass never equals a
      // BitbucketRepositoryId.
      if (obj == null || obj.getClass() != BitbucketRepositoryId.class)
         return false;

      BitbucketRepositoryId other = (BitbucketRepositoryId)obj;

      return owner.equalsIgnoreCase(other.owner) &&
              slug.equalsIgnoreCase(other.slug);
   }

   public int hashCode()
   {
      return owner.hashCode() ^ slug.hashCode();
   }

   @NotNull
   @Override
   public String getName()
   {
      return slug;
   }

   @Override
   public String getOwnerName()
   {
      return owner;
   }

   @Override
   public String getDisplayName()
   {
     return owner + "/" + slug;
   }

   @Override
   public String getId()
   {
      return owner + "/" + slug;
   }

   public @NotNull String requireOwner()
   {
      return owner;
   }

   @NotNull
   public UnixPath toRemoteUrl()
   {
      // Gives the same owner/slug text as getId, but as a path.
      return UnixPath.fromString(owner + "/" + slug);
   }
}
