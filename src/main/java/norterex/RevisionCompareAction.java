package norterex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base for compare actions that open one session per run and release it after doCompare, even when
 * doCompare throws.
 */
public abstract class RevisionCompareAction implements ToolbarContribution {
   
   /**
    * The cache for the revision to use in comparing. 
    */
   private final ItemFactory revisionCache;
   
   /**
    * The file node to compare.
    */
   private final Changeset repo;
   
   protected RevisionCompareAction(Changeset repo, @NotNull ItemFactory revisionCache) {
      this.repo = repo;
      this.revisionCache = revisionCache;
   }
   
   public final EdtResult execute(@NotNull SessionFactory factory, @NotNull ProgressMonitor monitor, 
         @NotNull CancelToken cancelToken, @NotNull DialogParent parent) throws NorteRexException {
      CommandSession session = factory.create(repo.getRoot());
      try {
         return doCompare(repo, session, parent);
      }
      finally {
         session.release();
      }
   }
   @Nullable
   protected abstract EdtResult doCompare(Changeset change, CommandSession session, DialogParent parent) throws NorteRexException;
  
   /**
    * Returns the revision cache to use with the revision to compare.
    */
   public final Identified getRevisionCache() {
      // The second argument is always true here.
      return revisionCache.create(repo, true);
   }
   
   /**
    * 
    * @param file_name the path of the file.
    * @param revision the source revision.
    * @param session the session to use.
    * 
    * @return the temporary file name, where the file from the revision was exported.
    */
   public static File fetchRevision(UnixPath file_name, TextSource2 revision, CommandSession session) throws NorteRexException {
      return fetchRevisionFile(file_name, revision, true, session);
   }
   
   /**
    * Like {@link #fetchRevision(UnixPath, TextSource2, CommandSession)}, but does not fail, if the file does not exists in the given revision.
    * 
    * @param file_name the path of the file.
    * @param revision the source revision.
    * @param session the session to use.
    * 
    * @return the temporary file name, where the file from the revision was exported. If the file does not exist in the revision, nothing is written to it.
    */
   public static File fetchRevisionIfExists(UnixPath file_name, TextSource2 revision, CommandSession session) throws NorteRexException {
      return fetchRevisionFile(file_name, revision, false, session);
   }
   
   /**
    * The temporary file is created before the existence check, so a caller that does not require
    * existence still gets a file, left empty.
    */
   private static File fetchRevisionFile(UnixPath file_name, TextSource2 revision, boolean must_exist, CommandSession session) throws NorteRexException {
      try {
         String name = file_name.getName();
         int extensionStart = name.lastIndexOf('.');
         // A leading dot, as in ".gitignore", is not an extension, so the whole name stays as the
         // prefix.
         if (extensionStart == 0) {
            extensionStart = -1;
         }
         // Example: "Main.java" at revision 42 gives prefix "Main-42-" and suffix ".java", so the
         // extension stays last.
         String prefix = extensionStart > 0 ? name.substring(0, extensionStart) : name;
         String suffix = extensionStart > 0 ? name.substring(extensionStart) : "";
         File result = TempFiles.createNamedTempFile("compare", prefix + "-" + revision.getValue() + "-", suffix);
         RevisionReader reader = session.getRevisionReader();
         if (!reader.exists(file_name, revision)) {
            // With must_exist false a missing file is not an error; the empty temporary file is
            // returned.
            if (must_exist) {
               throw new NorteRexException("File '" + file_name + "' does not exist.");
            }
         }
         else {
            // the exported revision
            try (OutputStream out = new FileOutputStream(result)) {
               reader.write(file_name, revision, out);
            }
            // Only exported revisions are made read-only; the empty file for a missing revision
            // stays writable.
            FileUtils2.makeReadOnly(result, LOG);
         }
         return result;
      }
      catch (IOException ioe) {
         // IOException from creating, writing or protecting the file is wrapped so callers handle
         // one exception type.
         throw new NorteRexException("Could not fetch revision " + revision + " for '" + file_name + "'.", ioe);
      }
   }

   @Override
   public EdtResult run(@NotNull Object factory, @NotNull ProgressMonitor monitor,
         @NotNull CancelToken cancelToken, @NotNull DialogParent parent) throws NorteRexException {
      return execute((SessionFactory) factory, monitor, cancelToken, parent);
   }
}
