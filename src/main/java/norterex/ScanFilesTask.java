/*
 * Scans a changeset's working tree for changes in a background step and passes the result to a
 * subclass on the event thread. execute opens a client environment for the changeset root and runs
 * collectChanges while it is open. It then returns an EdtResult whose runInEdt builds the
 * collected list and calls handleResult. The shared changeCollector is filled by ScanVisitor and,
 * when tracking is on, by rename pairs found after the scan; runInEdt reads it, so it must run
 * only after execute has returned.
 */
package norterex;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("WeakerAccess")
public abstract class ScanFilesTask implements ChangeListenerSet
{
  @NotNull final Changeset repositoryProvider;
  private final TrackingSettings settings;

  /**
   * Accumulates the rows for the whole scan; ScanVisitor adds to it through its owner reference,
   * and runInEdt builds the result from it.
   */
  @NotNull final StatusEntryCollector changeCollector;

  /**
   * Receives the dialog parent given to runInEdt, not the one passed to execute.
   */
  protected abstract void handleResult(@NotNull StatusResult2 result, DialogParent result1);

  protected ScanFilesTask(@NotNull FileStatusFilter statusFilter,
     @NotNull Changeset repositoryProvider,
     @NotNull TrackingSettings settings)
  {
    this.repositoryProvider = repositoryProvider;
    this.settings = settings;

    this.changeCollector = new StatusEntryCollector(statusFilter);
  }

  public final EdtResult execute(@NotNull EnvironmentFactory environmentFactory,
      @NotNull ProgressMonitor monitor, @NotNull CancelToken cancellationToken, final DialogParent parent)
      throws NorteRexException
  {
    // try-with-resources closes the environment once collecting ends, normally or by exception;
    // the returned EdtResult uses only the collector, not the environment.
    try (ClientEnvironment environment = environmentFactory.createClientEnvironment(repositoryProvider.getRoot()))
    {
      collectChanges(environment, monitor, cancellationToken);
    }

    return new EdtResult()
    {

      public void runInEdt(@NotNull DialogParent dialogParent)
      {
        ScanFilesTask.this.handleResult(changeCollector.build(), dialogParent);
      }
    };
  }

  protected void collectChanges(
    @NotNull ClientEnvironment environment, @NotNull ProgressMonitor monitor,
    @NotNull CancelToken cancellationToken)
    throws NorteRexException
  {
    scanFileSystem(environment, monitor, cancellationToken);
  }

  private void scanFileSystem(ClientEnvironment environment, ProgressMonitor monitor,
      final CancelToken cancellationToken)
      throws NorteRexException
  {
    monitor.setText(DialogStrings.appendSpacedEllipsis("Scanning file system for modified and staged files"));

    final RepositoryRoot repository = repositoryProvider.getRoot();

    ScanFilter scanFilter = new ScanFilter(repositoryProvider.getRepoPath(), DepthLevel.INFINITY);

    final WorkingTreeScanner scanner = WorkingTreeScanner.create(ScanFactory.create(scanFilter),
        environment.getWorkingTree(), new CancelMonitorAdapter(cancellationToken));

    final CancelAwareCallbacks visitor = new ScanVisitor(this, cancellationToken, repository);

    // With tracking off, the visitor gets scanner output directly. Otherwise a status collector
    // first gathers added, removed, missing and untracked files, so that rename pairs can be
    // merged before anything is reported.
    TrackingMode trackingMode = settings.getTrackingMode();
    if (trackingMode != TrackingMode.off)
    {
      // The first flag is true only in untrackedMissing mode.
      StatusCacheHolder statusCache = new StatusCacheHolder(
          trackingMode == TrackingMode.untrackedMissing, environment.getGitRepo(), scanner,
          CancelFlag.DUMMY);

      final StatusCollector2 statusCollector = StatusCollector2.create(statusCache, visitor);

      scanner.scan(scanner.getTrackedFiles(), statusCollector);

      // The rename handler takes paired files out of these lists, and only what remains is passed
      // to the visitor afterwards.
      final List removedFiles = statusCollector.getRemovedFiles();
      final List missingFiles = statusCollector.getMissingFiles();
      final List addedFiles = statusCollector.getAddedFiles();
      final List untrackedFiles = statusCollector.getUntrackedFiles();

      statusCache.detectRenames(new RenameHandler()
      {
        public void handleRename(StatusChange deletedChange, StatusChange addedChange, int similarity)
        {
          if (LOG.isDebugEnabled())
          {
            LOG.debug("  Rename: " + deletedChange.getNewFile() + " -> " + addedChange.getNewFile() + " (" + similarity +
                ")");
          }

          Map changedFiles = statusCollector.getCachedFiles();
          // Both halves must be in the cached map. Each is removed there and from every list it
          // could be in (removed or missing, added or untracked), so it is reported once, as a
          // move.
          ChangedFile deletedFile = (ChangedFile) Assertions.checkNotNull(changedFiles.remove(deletedChange));
          removedFiles.remove(deletedFile);
          missingFiles.remove(deletedFile);

          ChangedFile addedFile = (ChangedFile) Assertions.checkNotNull(changedFiles.remove(addedChange));
          addedFiles.remove(addedFile);
          untrackedFiles.remove(addedFile);

          // The key runs from the deleted path to the added path and carries the similarity score.
          RefKey refKey = new RefKey(deletedChange.getNewFile(), addedChange.getNewFile(), similarity, false);

          changeCollector.addMovedEntry(deletedFile, addedFile, refKey, repository);
        }
      });

      // report the remaining files that were not paired up as renames
      for (Iterator i = CollectionUtils.union(untrackedFiles, missingFiles, addedFiles, removedFiles).iterator(); i
          .hasNext(); )
      {
        ChangedFile changedFile = (ChangedFile) i.next();
        visitor.onEntry(changedFile);
      }
    }
    else
    {
      scanner.scan(scanner.getTrackedFiles(), visitor);
    }
  }

  /**
   * The factory argument must be an EnvironmentFactory, or the cast throws ClassCastException.
   */
  @Override
  public EdtResult run(@NotNull Object environmentFactory, @NotNull ProgressMonitor monitor,
      @NotNull CancelToken cancellationToken, @NotNull DialogParent dialogParent) throws NorteRexException
  {
    return execute((EnvironmentFactory)environmentFactory, monitor, cancellationToken, dialogParent);
  }
}
