/*
 * Immutable value holding one commit's ids, author and committer, flags, message, optional
 * metadata and parent list, with null-tolerant accessors over the two PersonInfo fields. The
 * constructor passes the parents through dedupeParents, so the stored list never holds the same
 * parent twice. equals and hashCode both cover every field, so two instances built from the same
 * data compare and hash alike.
 */
package norterex;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitCommitInfo
{
   public static final Logger2 logger = LoggerFactory.getLogger( "norterex.repository" );

   private final TextSource2 commitId;
   private final TextSource2 treeId;
   @Nullable
   private final PersonInfo author;
   @Nullable
   private final PersonInfo committer;
   private final int flags;
   @NotNull
   private final String message;
   @Nullable
   private final String metaData;
   private final List<TextSource2> parents;

   public static List<TextSource2> dedupeParents( TextSource2 commitId, List<TextSource2> parents )
   {
      // Fast path: fewer than two parents, or exactly two distinct ones, cannot contain
      // duplicates, so the caller's list itself is returned without copying.
      if ( parents.size() < 2 || parents.size() == 2 && !Objects.equals( parents.get( 0 ), parents.get( 1 ) ) )
         return parents;

      // Keeps the first occurrence of each parent in the original order, e.g. [a, b, a] becomes
      // [a, b] and [a, a] becomes [a]; contains() makes this quadratic in the parent count.
      final List<TextSource2> result = new ArrayList<>();
      for ( final TextSource2 parent : parents )
      {
         if ( !result.contains( parent ) )
            result.add( parent );
      }

      // A size change is the only sign that something was removed, so the warning fires just when
      // the list actually shrank.
      if ( result.size() != parents.size() )
         logger.warn( "Duplicate parents removed for commit " + commitId + ": " + parents );

      return result;
   }

   @Nullable
   public static String getAuthorLabel( GitCommitInfo commit )
   {
      if (commit.author == null)
         return null;

      final String name = commit.author.getName();
      // Falls back to the author's e-mail when the name is null; the result is null for a missing
      // author or for one with neither value.
      return name != null ? name : commit.author.getEmail();
   }

   public GitCommitInfo( @NotNull TextSource2 commitId, @NotNull TextSource2 treeId,
                     @Nullable PersonInfo author, @Nullable PersonInfo committer,
                     int flags, @NotNull String message, @Nullable String metaData,
                     @NotNull List<TextSource2> parents )
   {
      this.commitId = commitId;
      this.treeId = treeId;
      this.author = author;
      this.committer = committer;
      this.flags = flags;
      this.message = message;
      this.metaData = metaData;
      // The stored parents may be a shorter copy of the given list when it held duplicates.
      this.parents = dedupeParents( commitId, parents );
   }

   @Override
   public String toString()
   {
      final StringBuilder sb = new StringBuilder();
      sb.append( "CgCommitInfo" );
      sb.append( "[id=" ).append( commitId );
      sb.append( ", parents=" ).append( parents );
      sb.append( ", commitMessage='" ).append( message ).append( '\'' );
      sb.append( ", metaData='" ).append( metaData ).append( '\'' );
      sb.append( ", committer=" ).append( committer );
      sb.append( ", author=" ).append( author );
      sb.append( ", treeId=" ).append( treeId );
      sb.append( ']' );
      return sb.toString();
   }

   @Override
   public boolean equals( Object obj )
   {
      // Requires the exact same class rather than any subclass, which keeps equality symmetric.
      if ( obj == null || obj.getClass() != this.getClass() )
         return false;
      final GitCommitInfo ci = (GitCommitInfo) obj;
      return commitId.equals( ci.commitId ) &&
             treeId.equals( ci.treeId ) &&
             Objects.equals( author, ci.author ) &&
             Objects.equals( committer, ci.committer ) &&
             Objects.equals( flags, ci.flags ) &&
             Objects.equals( message, ci.message ) &&
             Objects.equals( metaData, ci.metaData ) &&
             parents.equals( ci.parents );
   }

   @Override
   public int hashCode()
   {
      // XOR of the field hashes, with 0 for null persons and metadata; it covers the same fields
      // equals compares, so equal commits hash alike.
      return
         commitId.hashCode() ^
         treeId.hashCode() ^
         ( author != null ? author.hashCode() : 0 ) ^
         ( committer != null ? committer.hashCode() : 0 ) ^
         message.hashCode() ^
         flags ^
         ( metaData != null ? metaData.hashCode() : 0 ) ^
         parents.hashCode();
   }

   @NotNull
   public TextSource2 getCommitId()
   {
      return commitId;
   }

   public TextSource2 getTreeId()
   {
      return treeId;
   }

   @Nullable
   public String getAuthorName()
   {
      return author != null ? author.getName() : null;
   }

   @Nullable
   public String getAuthorEmail()
   {
      return author != null ? author.getEmail() : null;
   }

   @Nullable
   public Date getAuthorDate()
   {
      return author != null ? author.getWhen() : null;
   }

   @Nullable
   public String getCommitterName()
   {
      return committer != null ? committer.getName() : null;
   }

   @Nullable
   public String getCommitterEmail()
   {
      return committer != null ? committer.getEmail() : null;
   }

   @Nullable
   public Date getCommitterDate()
   {
      return committer != null ? committer.getWhen() : null;
   }

   @NotNull
   public String getMessage()
   {
      return message;
   }

   @NotNull
   public String getTrimmedMessage()
   {
      // Strips exactly one trailing newline: "msg\n\n" becomes "msg\n", and a message ending in
      // "\r\n" keeps its "\r".
      if ( message.endsWith( "\n" ) )
         return message.substring( 0, message.length() - 1 );
      return message;
   }

   @Nullable
   public String getMetaData()
   {
      return metaData;
   }

   public List<TextSource2> getParents()
   {
      return parents;
   }

   @Nullable
   public PersonInfo getAuthor()
   {
      return author;
   }

   @Nullable
   public PersonInfo getCommitter()
   {
      return committer;
   }
}
