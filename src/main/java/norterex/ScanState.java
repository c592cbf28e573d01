/*
 * Records which paths a scan has covered and how deep. Directories or files map to a DepthLevel,
 * individually scanned files sit in a set, and every ancestor of either is kept in parentPaths.
 * setStatus and addFile feed these collections, while isScanned and isCovered consult a path's own
 * entry and its parent's depth. toResult copies the state into a ScanFactory, adding the files at
 * EMPTY depth.
 */
package norterex;

import static norterex.DepthLevel.EMPTY;
import static norterex.DepthLevel.FILES;
import static norterex.DepthLevel.IMMEDIATES;
import static norterex.DepthLevel.INFINITY;
import static norterex.DepthLevel.isAtLeast;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScanState
{
   private static final Logger2 logger = LoggerFactory.getLogger( "norterex.model.scanner" );

   private final Map<UnixPath, DepthLevel> statusByPath = new HashMap<>();
   private final Set<UnixPath> scannedFiles = new HashSet<>();
   private final Set<UnixPath> parentPaths = new HashSet<>();

   public static void mergeInto( @Nullable ScanState scanState, @NotNull ScanFactory scanResult )
   {
      if (scanState == null)
         return;

      for ( final UnixPath root : scanResult.getRoots() )
      {
         // Roots already known through their own entry or their parent's depth are skipped, so
         // only unseen roots get an EMPTY status and a file entry.
         if ( root == null || scanState.isScanned( root ) || scanState.isCovered( root ) )
            continue;

         scanState.setStatus( root, DepthLevel.EMPTY );
         // The root path has no parent, but addFile needs one through requireParent, so this case
         // is only logged.
         if (!root.isRoot())
            scanState.addFile( root );
         else
            logger.error( "Unscanned root path encountered." );
      }
   }

   @Override
   public String toString()
   {
      return "directoryToDepth=" + statusByPath + ";files=" + scannedFiles + ";parents=" + parentPaths;
   }

   public void setStatus( @NotNull UnixPath fileOrDir, @Nullable DepthLevel depth )
   {
      if (depth == null)
         return;

      // infinite depth is recorded as immediates
      statusByPath.put( fileOrDir, depth != INFINITY ? depth : IMMEDIATES );
      // E.g. setStatus(/a/b, INFINITY) stores IMMEDIATES for /a/b and adds /a and / to
      // parentPaths.
      final UnixPath parent = fileOrDir.getParent();
      if (parent != null)
         addParents( parent );
   }

   public void addFile( UnixPath file )
   {
      scannedFiles.add( file );
      addParents( file.requireParent() );
   }

   public ScanFactory toResult()
   {
      final ScanFactory result = new ScanFactory();
      for ( final UnixPath fileOrDir : statusByPath.keySet() )
         result.addStatus( fileOrDir, statusByPath.get( fileOrDir ) );
      for ( final UnixPath file : scannedFiles )
         result.addStatus( file, EMPTY );
      return result;
   }

   public boolean isEmpty()
   {
      return statusByPath.isEmpty() && scannedFiles.isEmpty();
   }

   public boolean isScanned( UnixPath file )
   {
      final UnixPath parent = file.getParent();
      final DepthLevel d = parent != null ? statusByPath.get( parent ) : null;
      // A parent scanned to at least IMMEDIATES counts for all its children; otherwise any status
      // on the path itself counts, even EMPTY.
      if (d != null && isAtLeast(d, IMMEDIATES))
         return true;

      return statusByPath.get( file ) != null;
   }

   public boolean isParent( UnixPath path )
   {
      return parentPaths.contains( path );
   }

   public boolean isCovered( UnixPath path )
   {
      // For the root, getParent is null and HashMap.get(null) finds no depth, so only the file set
      // decides.
      final DepthLevel d = statusByPath.get( path.getParent() );
      if (d != null && isAtLeast(d, FILES))
         return true;

      return scannedFiles.contains( path );
   }

   private void addParents( UnixPath path )
   {
      // Stops at the first ancestor already present, because its own ancestors were added along
      // with it, so each chain is walked only once.
      if (!parentPaths.add( path ))
         return;

      final UnixPath p = path.getParent();
      if (p != null)
         addParents( p );
   }
}
