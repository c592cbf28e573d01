/*
 * Compares a file's working copy with its head revision. The head copy is exported to a temporary
 * file, the working file is resolved in the session repository, and both are wrapped as compare
 * sources for the CompareLauncher2.
 */
package norterex;

import java.io.File;

final class WorkingDirVsHeadCompare extends RevisionCompareAction {

   private final CompareLauncher2 diffService;



   public WorkingDirVsHeadCompare(Changeset change, CompareLauncher2 service) {
      // The same service also serves as the revision-cache factory behind getRevisionCache.
      super(change, service);
      diffService = service;
   }



   @Override
   protected EdtResult doCompare(Changeset change, CommandSession sess, DialogParent parent)
            throws NorteRexException {
      LOG.info("Compare Working Directory vs. HEAD revision " + change);

      TextSource2 headRev = sess.getSession().getHeadRevision();

      // A file absent from head, such as a newly added one, yields an empty temporary file instead
      // of an error.
      File revision = fetchRevisionIfExists(change.getRepoPath(), headRev, sess);
      File workingFile = sess.getRepository().resolve(change.getRepoPath());

      Identified imageCache = getRevisionCache();

      ExportWriter currentWriter =
               new ExportWriter(workingFile, imageCache, imageCache);

      String dest_name = change.getName();
      CompareSource rev = RevisionFile.createFromPaths(dest_name, revision, workingFile,
               dest_name + " (CURRENT)", getRevisionCache());

      BlockSplit workingEntry = RevisionFile.resolveEntry(workingFile, null, null, null);
      CompareSource cur = RevisionFile.createWithContent(dest_name, workingFile,
               dest_name + " (Working Directory)", currentWriter, imageCache,
               workingEntry != null ? (InputStreamSource) workingEntry.getFirst() : null, change);

      return diffService.openCompare(rev, cur, dest_name, true, parent);
   }
}
