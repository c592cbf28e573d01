/*
 * Feeds status entries from a scan into the owning action's collector, dropping entries outside
 * the action's repository path; per-file status changes are ignored.
 */
package norterex;

class ModifiedFileListener implements StatusListener2 {
   
   final RepositoryRoot files;
   final AbstractScanAction owner;
   
   ModifiedFileListener(AbstractScanAction owner, RepositoryRoot files) {
      this.owner = owner;
      this.files = files;
   }
   
   public void onEntry(StatusEntry2 entry) {
      if (!owner.repo.getRepoPath().isSameOrAncestorOf(entry.getPath())) {
         return;
      }
      
      owner.scanner.addEntry(entry, files);
   }
   
   public void onStatusChange(FileStatusEntry status) {
      // nothing to do.
   }
}
