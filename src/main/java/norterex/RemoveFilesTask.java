/*
 * Removes selected files from a repository's index and, if asked, from disk. removeFiles scans the
 * working tree for exactly the given paths. Paths with an index entry are collected as they are.
 * Any other path is first deleted from disk when remove is set, and is collected only if its index
 * status exists and is not REMOVED. All collected paths go to one rm command. executeGroup calls
 * removeFiles with the task's deleteFiles flag and then reports the files as changed to infinite
 * depth.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class RemoveFilesTask extends RepositoryGroupedTask
{
  public static boolean removeFiles(final List<UnixPath> files, final boolean remove,
    final ClientEnvironment env, final OutputLineSink sink,
    final ProgressMonitor progressMonitor, final CancelToken cancelToken)
    throws NorteRexException
  {
    RemoveFilesTask.LOG.debug("Remove " + files + " (keepLocalFiles=" + !remove + ")");

    List<UnixPath> repoPaths = new ArrayList<>();
    final WorkingTreeScanner scanner = WorkingTreeScanner.create(
      ScanFactory.of(files), env.getWorkingTree(),
      new CancelMonitorAdapter(cancelToken));
    // The scan is limited to the requested paths, so only those can come back as matched.
    final ScanResult status = ScanResult.scan(scanner, new HashSet<>(files));
    for (final UnixPath selectedPath : (Set<UnixPath>) status.getMatched())
    {
      final StatusEntry indexEntry = status.getIndexEntry(selectedPath);
      if (indexEntry != null)
        {repoPaths.add(selectedPath);}
      else
      {
        final ChangedFile treeEntry = status.getTreeEntry(selectedPath);
        final EntryInfo conflictInfo = treeEntry.getIndexStatus();
        if (remove)
        {
          final File fileToDelete = env.getRepository().resolve(selectedPath);
          // A file that is already gone is not an error. A failed delete of an existing file
          // throws and aborts the loop before any rm command runs.
          if (fileToDelete.exists() && !fileToDelete.delete())
            {throw new NorteRexException("Could not delete file '" + fileToDelete + "'.");}
        }
        if ( (conflictInfo != null) && (conflictInfo.getType() != IndexStatusType.REMOVED) )
          {repoPaths.add(selectedPath);}
      }
    }
    // Nothing was collected, for example when every matched path lacked both an index entry and an
    // index status, so no rm command is issued.
    if ( repoPaths.isEmpty() )
      {return false;}

    final RmCommand stageCommand = env.getRmCommand();
    stageCommand.remove(repoPaths, true, false, sink.getOutputMode(),
      progressMonitor);
    return true;
  }


  private final boolean deleteFiles;


  public RemoveFilesTask(final Collection<Changeset> roots,
    final boolean deleteFiles)
  {
    super(roots);
    this.deleteFiles = deleteFiles;
  }


  @Override
  protected void executeGroup(final List files, final ClientEnvironment env,
    final OutputLineSink sink, final CollectionChangeListener changeListener,
    final ProgressMonitor progressMonitor, final CancelToken cancelToken)
    throws NorteRexException
  {
    removeFiles(files, this.deleteFiles, env, sink, progressMonitor,
      cancelToken);
    // The result of removeFiles is ignored, so listeners are notified whether or not the rm
    // command ran.
    changeListener.notifyItemsChanged(files, DepthLevel.INFINITY, false);
  }
}
