/*
 * Deferred work for the open-files guard: compares each listed file against the repository through
 * the action's launcher.
 */
package norterex;

import java.util.List;

class ShowChangesRunnable implements Runnable {
   
   final List files;
   final CompareSelectionAction owner;
   
   ShowChangesRunnable(CompareSelectionAction owner, List files) {
      this.owner = owner;
      this.files = files;
   }
   
   public void run() {
      owner.launcher.compareChanges(files);
   }
}
