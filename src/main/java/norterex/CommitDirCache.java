/*
 * Builds an in-memory JGit index that copies a commit's tree with per-path overrides applied,
 * leaving the repository's own index untouched. buildDirCache walks every file of the commit's
 * tree recursively. For each path it takes the mode and object id from the path's override when
 * one exists, and otherwise from the tree. Overrides that no tree path matched are then passed to
 * addRemainingEntries before the builder is finished. Each override is a BlockSplit whose first
 * value is read as the object id and whose second as the file mode.
 */
package norterex;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheBuilder;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;

public class CommitDirCache
{
   private static final Logger2 logger = LoggerFactory.getLogger( "norterex.core" );

   public static DirCache buildDirCache( @NotNull Repository repository,
                                         @NotNull ObjectId fromCommit,
                                         @NotNull Map<UnixPath, BlockSplit> overrides ) throws IOException
   {
      // Working copy of the overrides: each matching tree path removes its entry, so what is left
      // afterwards are paths the commit lacks, and the caller's map is not changed.
      final Map<UnixPath, BlockSplit> remainingFiles = new HashMap<>( overrides );

      final DirCache dirCache = DirCache.newInCore();
      final DirCacheBuilder builder = dirCache.builder();

      final RevCommit parentCommit = new RevWalk( repository ).parseCommit( fromCommit );

      final TreeWalk walk = new TreeWalk( repository );
      walk.addTree( parentCommit.getTree() );
      walk.setRecursive( true );

      while ( walk.next() )
      {
         final byte[] pathBytes = walk.getRawPath();
         // Removing rather than reading consumes the override even when it drops the path, so a
         // dropped path never comes back later as a new entry.
         final BlockSplit override = remainingFiles.remove( UnixPath.fromString( Utf8Paths.decodeBytes( pathBytes ) ) );
         final DirCacheEntry entry = new DirCacheEntry( pathBytes );
         if (override != null)
         {
            final ObjectId objectId = (ObjectId) override.getFirst();
            // an override without object id drops the path
            if (objectId == null)
               continue;
            entry.setFileMode( (FileMode) override.getSecond() );
            entry.setObjectId( objectId );
         }
         else
         {
            entry.setFileMode( walk.getFileMode( 0 ) );
            entry.setObjectId( walk.getObjectId( 0 ) );
         }
         builder.add( entry );
      }

      addRemainingEntries( remainingFiles, builder );

      builder.finish();

      return dirCache;
   }

   public static void addRemainingEntries( @NotNull Map<UnixPath, BlockSplit> remainingFiles,
                                           @NotNull DirCacheBuilder builder )
   {
      // An entry with a missing mode or object id is only logged and skipped, so an override that
      // drops a path the commit never had leaves nothing in the result.
      for (final UnixPath path : remainingFiles.keySet())
      {
         final byte[] pathBytes = Utf8Paths.toBytes( path.withoutLeadingSlash() );
         final DirCacheEntry entry = new DirCacheEntry( pathBytes );

         final BlockSplit split = remainingFiles.get( path );
         final FileMode fileMode = (FileMode) split.getSecond();
         final ObjectId objectId = (ObjectId) split.getFirst();
         if (fileMode == null || objectId == null)
         {
            logger.warn( "Path '" + path + "' has been scheduled for insertion, but has no fileMode or blob." );
            continue;
         }

         entry.setFileMode( fileMode );
         entry.setObjectId( objectId );

         builder.add( entry );
      }
   }
}
