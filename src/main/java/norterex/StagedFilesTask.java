/*
 * Collects the entries of the Git index in a background step and passes them to a subclass on the
 * event thread. execute opens a client environment for the repository, runs collectStagedFiles,
 * closes the environment and returns an EdtResult that builds the collector's list and calls
 * handleResult. When tracking is on, staged additions and removals of plain files go to a status
 * cache, so that rename pairs are reported as single renamed rows.
 */
package norterex;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("WeakerAccess")
public abstract class StagedFilesTask implements ChangeListenerSet
{
  @NotNull private final RepositoryRoot repository;
  @NotNull private final StatusEntryBuilder collector;
  @NotNull private final TrackingSettings settings;

  protected abstract void handleResult(@NotNull StatusResult2 result, DialogParent result1);

  protected StagedFilesTask(@NotNull RepositoryRoot repository,
    @NotNull TrackingSettings settings)
  {
    this.collector = new StatusEntryBuilder();
    this.repository = repository;
    this.settings = settings;
  }

  public final EdtResult execute(@NotNull EnvironmentFactory environmentFactory,
      @NotNull ProgressMonitor monitor, @NotNull CancelToken token,
      @NotNull final DialogParent parent)
      throws NorteRexException
  {
    try (ClientEnvironment environment = environmentFactory.createClientEnvironment(repository))
    {
      collectStagedFiles(environment, monitor, token);
    }

    return new EdtResult()
    {

      public void runInEdt(@NotNull DialogParent dialogParent)
      {
        StagedFilesTask.this.handleResult(collector.build(), dialogParent);
      }
    };
  }

  protected void collectStagedFiles(
    @NotNull ClientEnvironment environment, @NotNull ProgressMonitor monitor,
    @NotNull CancelToken cancellationToken)
      throws NorteRexException
  {
    monitor.setText(DialogStrings.appendSpacedEllipsis("Collecting staged files"));

    // Every index entry is read once up front; both branches below walk this same collection.
    Collection entries = TrackedFilesStatus.open(environment.getGitRepo(),
        new CancelMonitorAdapter(cancellationToken)).getEntries();

    TrackingMode trackingMode = settings.getTrackingMode();
    if (trackingMode != TrackingMode.off)
    {
      // No scanner is passed here, unlike ScanFilesTask; the first flag is true only in
      // untrackedMissing mode.
      StatusCacheHolder statusCache = new StatusCacheHolder(
          trackingMode == TrackingMode.untrackedMissing, environment.getGitRepo(), null,
          CancelFlag.DUMMY);

      // Maps each rename candidate to its index entry for the rename handler and the final loop;
      // being a HashMap, it returns leftovers in no fixed order.
      Map changes = new HashMap();

      Iterator iterator = entries.iterator();
      while (iterator.hasNext())
      {
        StagedEntry entry2 = (StagedEntry) iterator.next();

        EntryInfo head = entry2.getIndexStatus();
        // Non-file entries, and file entries that are neither added nor removed, go straight to
        // the collector; only added or removed files become rename candidates.
        if (head.getNodeKind() != EntryKind.FILE)
        {
          collector.addEntry(entry2, repository);
        }
        else
        {
          IndexStatusType type = head.getType();

          UnixPath path = entry2.getPath();

          // Added and removed changes use the same path as old and new file and differ only in
          // change type and in the flag passed to getObjectId.
          if (type == IndexStatusType.ADDED)
          {
            StatusChange change = StatusChange.create(path, path, ChangeType3.added,
                head.getObjectId(true));

            statusCache.addEntry(change);

            changes.put(change, entry2);
          }
          else if (type == IndexStatusType.REMOVED)
          {
            StatusChange change = StatusChange.create(path, path, ChangeType3.removed,
                head.getObjectId(false));

            statusCache.addEntry(change);

            changes.put(change, entry2);
          }
          else
          {
            collector.addEntry(entry2, repository);
          }
        }
      }

      statusCache.detectRenames(new RenameHandler()
      {
        public void handleRename(StatusChange deletedFile, StatusChange addedFile, int similarity)
        {
          // Both halves are taken out of the map so the loop below does not add them again; the
          // deleted entry is passed first and the added one second.
          StagedEntry statusEntry = (StagedEntry) Assertions.checkNotNull(changes.remove(deletedFile));
          StagedEntry head2Entry = (StagedEntry) Assertions.checkNotNull(changes.remove(addedFile));

          RefKey refKey = new RefKey(deletedFile.getNewFile(), addedFile.getNewFile(), similarity, false);

          collector.addRenamedEntry(statusEntry, head2Entry, refKey, repository);
        }
      });

      // Candidates not paired as renames are added as plain rows.
      for (Iterator i = changes.keySet().iterator(); i.hasNext(); )
      {
        StatusChange change = (StatusChange) i.next();

        StagedEntry statusEntry = (StagedEntry) changes.get(change);
        collector.addEntry(statusEntry, repository);
      }
    }
    else
    {
      // Tracking off: every index entry is added as is.
      for (Iterator i = entries.iterator(); i.hasNext(); )
      {
        StagedEntry statusEntry = (StagedEntry) i.next();
        collector.addEntry(statusEntry, repository);
      }
    }

    // Reached only when collection ends without an exception; marks the single step as done.
    monitor.setProgress(1L, 1L);
  }

  @Override
  public EdtResult run(@NotNull Object environmentFactory,
    @NotNull ProgressMonitor monitor, @NotNull CancelToken cancellationToken,
    @NotNull DialogParent dialogParent)
      throws NorteRexException
  {
    return execute((EnvironmentFactory)environmentFactory, monitor,
        cancellationToken, dialogParent);
  }
}
