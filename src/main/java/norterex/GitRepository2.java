/*
 * Wraps a JGit Repository around one lazily opened ObjectReader that every reader, RevWalk,
 * TreeWalk and object load of the handle shares. Static helpers resolve commits, locate a path
 * inside a tree and read file content, and they chain together. readFileAt calls walkToPath to
 * position a TreeWalk on the path, then loads the object through readBlob and open. findCommit and
 * requireCommit parse commits through newRevWalk. I/O failures are mostly rethrown as
 * NorteRexException, a missing commit yields null from findCommit, and reflog errors are logged
 * and become an empty list.
 */
package norterex;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectDatabase;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.ReflogReader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitRepository2 implements Closeable
{
   private static final Logger2 logger = LoggerFactory.getLogger( "norterex.core" );

   private final Repository repo;
   /**
    * Set once close() has run on this handle.
    */
   private boolean closed;
   /**
    * Created on first use by getOrOpenReader and then reused, so newReader, newRevWalk and
    * newTreeWalk all sit on this one instance rather than on a fresh reader each.
    */
   private ObjectReader reader;

   @NotNull
   @SneakyThrows
   public static RevCommit requireCommit( GitRepository2 r, ObjectId id )
   {
      final RevCommit commit = findCommit( r, id );
      if (commit == null)
         throw new NorteRexException( "Commit '" + ObjectIds.wrapId( id ) + "' does not exist." );
      return commit;
   }

   @Nullable
   @SneakyThrows
   public static RevCommit findCommit( GitRepository2 r, AnyObjectId id )
   {
      try ( RevWalk revWalk = r.newRevWalk() )
      {
         try
         {
            // A missing object becomes null for callers of findCommit; other I/O failures are
            // thrown again as NorteRexException.
            return revWalk.parseCommit( id );
         }
         catch ( MissingObjectException e )
         {
            return null;
         }
         catch ( IOException e )
         {
            throw new NorteRexException( e );
         }
      }
   }

   public static TreeWalk walkToPath( GitRepository2 r, UnixPath path, boolean excludeFiles, AnyObjectId ... trees ) throws IOException
   {
      ObjectReader reader = r.newReader();

      TreeWalk treeWalk = new TreeWalk( reader );
      final PathFilter5 pathFilter = PathFilter5.create( path.withoutLeadingSlash(), excludeFiles );
      treeWalk.setFilter( pathFilter );
      treeWalk.reset( trees );

      // Non-recursive walk: the loop descends into a subtree only when the filter rejects the
      // current entry, so it stops on the first entry the filter includes, which may be a
      // directory.
      treeWalk.setRecursive( false );

      while ( treeWalk.next() )
      {
         if (pathFilter.include( treeWalk ))
            return treeWalk;
         else if ( treeWalk.isSubtree() )
            treeWalk.enterSubtree();
      }

      // Reached when the trees hold no entry the filter accepts; on a match the walk is returned
      // still positioned there, so callers read index 0 for the first tree.
      return null;
   }

   @Nullable
   @SneakyThrows
   public static byte[] readFileAt( @NotNull UnixPath path, @NotNull RevCommit commit, @NotNull GitRepository2 r)
   {
      TreeWalk treeWalk;
      try
      {
         treeWalk = walkToPath( r, path, false, commit.getTree() );
      }
      catch ( IOException e )
      {
         throw new NorteRexException( e );
      }

      // A path absent from the commit's tree gives null rather than an exception.
      if (treeWalk == null)
         return null;

      final ObjectId objectId = treeWalk.getObjectId( 0 );
      if (objectId == null)
         return null;

      // submodule entries yield the referenced commit id
      if (FileMode.GITLINK.equals( treeWalk.getFileMode( 0 ) ))
         return objectId.name().getBytes();

      // Any other entry, including a directory if the path names one, is returned as its raw
      // object bytes.
      return readBlob( r, objectId );
   }

   public static TreeWalk walkCommitPath( UnixPath dir, @NotNull TextSource2 commitId, GitRepository2 r ) throws NorteRexException
   {
      try
      {
         // The converted commit id is passed as the single tree to walk.
         return walkToPath( r, dir, false, ObjectIds.toObjectId( commitId ) );
      }
      catch ( IOException e )
      {
         throw new NorteRexException( e );
      }
   }

   @NotNull
   @SneakyThrows
   public static byte[] readBlob( GitRepository2 r, ObjectId objectId ) throws NorteRexException
   {
      try
      {
         ObjectLoader objectLoader = r.open( objectId );
         if ( objectLoader == null )
            throw new NorteRexException( "blob " + objectId + "found but could not be loaded" );

         // Small objects already hold their bytes in memory and are returned directly; larger ones
         // are streamed into a new array.
         if ( objectLoader instanceof ObjectLoader.SmallObject )
            return ( (ObjectLoader.SmallObject) objectLoader ).getCachedBytes();

         final byte[] bytes = FileUtils2.readAllBytes( objectLoader.openStream() );
         return bytes;
      }
      catch ( IOException e )
      {
         throw new NorteRexException( e );
      }
   }

   public static List reflogEntries( String reflogName, GitRepository2 r)
   {
      try
      {
         final ReflogReader refLog = r.getReflog( reflogName );
         // getReflog returns null when the ref has no log file, which becomes an empty list rather
         // than an error; entries come back newest first.
         if ( refLog == null )
            return Collections.emptyList();

         return refLog.getReverseEntries();
      }
      catch ( IOException ignored )
      {
         logger.error( reflogName + ": " + ignored.getMessage() );
         return Collections.emptyList();
      }
   }

   public GitRepository2( Repository repo )
   {
      this.repo = repo;
   }

   @Override
   public void close()
   {
      repo.close();
      // The flag is set only after repo.close() returns, so wasClosed stays false if closing
      // throws.
      closed = true;
   }

   public boolean wasClosed()
   {
      return closed;
   }

   public Map getRefs()
   {
      return repo.getAllRefs();
   }

   @Nullable
   public ReflogReader getReflog( String refname ) throws IOException
   {
      // Looks for the log file under the git directory's logs folder first, e.g. refs/heads/main
      // maps to <gitdir>/logs/refs/heads/main, so a ref without a reflog gives null.
      if ( !new File( repo.getDirectory(), Constants.LOGS + '/' + refname ).isFile() )
         return null;
      return repo.getReflogReader( refname );
   }

   public String getBranchName() throws IOException
   {
      return repo.getFullBranch();
   }

   public Ref findRef( String ref ) throws IOException
   {
      return repo.findRef( ref );
   }

   public ObjectDatabase getObjectDatabase()
   {
      return repo.getObjectDatabase();
   }

   public File getGitDir()
   {
      return repo.getDirectory();
   }

   public ObjectReader newReader()
   {
      return getOrOpenReader();
   }

   public RevWalk newRevWalk()
   {
      return new RevWalk( getOrOpenReader());
   }

   public TreeWalk newTreeWalk()
   {
      return new TreeWalk( getOrOpenReader() );
   }

   public StoredConfig getConfig()
   {
      return repo.getConfig();
   }

   public ObjectLoader open( ObjectId objectId ) throws IOException
   {
      // OBJ_ANY accepts any object type, so the same call loads blobs, trees and commits.
      return getOrOpenReader().open( objectId, ObjectReader.OBJ_ANY );
   }

   public Repository getRepository()
   {
      return repo;
   }

   private ObjectReader getOrOpenReader()
   {
      if ( reader == null )
         reader = repo.newObjectReader();

      return reader;
   }
}
