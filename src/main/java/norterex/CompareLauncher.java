/*
 * Turns compare requests into runners on a CommandHost. Single or listed file changes become
 * working-directory-versus-head comparisons of their nodes, and a pair of changesets becomes a
 * local-versus-local comparison.
 */
package norterex;

import java.util.List;

public final class CompareLauncher {
   
   /**
    * The service to use for several tasks like opening a compare view.
    */
   private final CompareLauncher2 diffService;
   private final CommandHost executor;
   
   public CompareLauncher(CompareLauncher2 launcher, CommandHost host) {
      diffService = launcher;
      executor = host;
   }
   
   public void compareChange(FileChange change) {
      compareWorkingDir(change.getNode());
   }
   
   public void compareChanges(List changes) {
      // One runner is set per change, in list order.
      for (FileChange change : (List<FileChange>) changes) {
         compareChange(change);
      }
   }
   
   public void compareWorkingDir(Changeset change) {
      executor.setRunner(new WorkingDirVsHeadCompare(change, diffService));
   }
   
   public void compareLocal(Changeset src, boolean srcCurrent,
            Changeset dst, boolean dstCurrent) {
      executor.setRunner(new LocalVsLocalCompare(src, srcCurrent, dst, dstCurrent, diffService));
   }
}
