/*
 * Collects status entries for a changeset's repository in a background step and hands them to
 * subclasses on the dispatch thread. execute opens a session on the repository root, lets prepare
 * stream status entries into the shared EntryCollector through a ModifiedFileListener, releases
 * the session, and returns a ScanResultCallback. That callback later builds the collected list and
 * passes it to scanWith, so the collector is filled before scanWith runs.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractScanAction implements ToolbarContribution {
   
   /**
    * The repository to scan.
    */
   final Changeset repo;
   
   /**
    * Helper for entry collection.
    */
   final EntryCollector scanner;
   
   protected AbstractScanAction(@NotNull RefFilter filter, @NotNull Changeset repo) {
      this.repo = repo;
      this.scanner = new EntryCollector(filter);
   }
   
 
   /**
    * The session is released in the finally block even when prepare throws; the returned callback
    * does not need it, because the entries are already in the collector.
    */
   public final EdtResult execute(@NotNull SessionFactory factory, @NotNull ProgressMonitor monitor, 
         @NotNull CancelToken cancelToken, @NotNull DialogParent parent) throws NorteRexException {
      CommandSession session = factory.create(repo.getRoot());
      try {
         prepare(session, monitor, cancelToken);
         
         return new ScanResultCallback(this);
      }
      finally {
         session.release();
      }
   }
   
   protected void prepare(@NotNull CommandSession session, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken) {
      scanModified(session, monitor, cancelToken);
   }
   
   private void scanModified(CommandSession session, ProgressMonitor monitor, CancelToken cancelToken) {
      monitor.setText(DialogStrings.appendSpacedEllipsis("Scanning file system for modified files"));
      
      RepositoryRoot files = repo.getRoot();
      // Entries reported by the status call go to the listener, which keeps only those at or below
      // the repository path.
      session.log().status(new ModifiedFileListener(this, files));
   }
   
   /**
    * Called after scanning has finished. 
    * 
    * @param entries the collected entries.
    */
   protected abstract void scanWith(@NotNull EntryList entries);
   
   @Override
   public EdtResult run(@NotNull Object factory, @NotNull ProgressMonitor monitor,
         @NotNull CancelToken cancelToken, @NotNull DialogParent parent) throws NorteRexException {
      // The factory must be a SessionFactory; any other type fails with ClassCastException.
      return execute((SessionFactory) factory, monitor, cancelToken, parent);
   }
}
