/*
 * Background job that reads the files changed in one revision and hands them to the UI thread as a
 * sorted list of nodes. execute builds the result off the UI thread and passes it to callbackSink.
 * The result callback takes deliveredFlag's lock, drops the result if the token was cancelled,
 * otherwise marks the flag true and pushes the files and the optional preselected node into the
 * controller. TreeLoader and ThrottledTreeReload synchronize on the same flag, and the throttle
 * clears the view while it is still false.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class LoadTreeJob implements BackgroundTask
{
  private static final Logger2 log = LoggerFactory.getLogger("norterex.hg.log.treeTable");
  private final HgRepositoryRegistry repositoryProvider;
  private final DirectoryRepository repositoryRef;
  private final LogTreeRequest request;
  /**
   * Shared with TreeLoader and ThrottledTreeReload, and all three synchronize on it; true means a
   * result for the latest load has been applied.
   */
  private final NonNullValueHolder deliveredFlag;
  /**
   * Compared with each node's getRevision() in addCommitNode to pick the node that is handed over
   * as the selection.
   */
  private final UnixPath headId;
  private final EdtHolder callbackSink;
  private final ChangedFilesController repository;

  public LoadTreeJob(@NotNull LogTreeRequest request, DirectoryRepository repositoryRef,
                     HgRepositoryRegistry repositoryProvider, ChangedFilesController repository,
                     NonNullValueHolder loadingFlag, UnixPath headId, @NotNull EdtHolder callbackSink)
  {
    this.request = request;
    this.repositoryProvider = repositoryProvider;
    this.repository = repository;
    this.repositoryRef = repositoryRef;
    this.deliveredFlag = loadingFlag;
    this.callbackSink = callbackSink;
    this.headId = headId;
  }

  @Override
  public String getName()
  {
    return "Hg-Log-Load-Tree";
  }

  @Override
  public void execute(@NotNull CancelToken cancelToken)
  {
    // Cancellation is only logged and produces no callback; other NorteRexExceptions are logged
    // and shown as an error dialog.
    try {
      EdtResult result = buildTreeResult(cancelToken);
      if (result != null) {
        this.callbackSink.runOnShell(result);
      }
    }
    catch (OperationCancelledException e) {
      AbstractCommand2.log.info("Operation cancelled.");
      AbstractCommand2.log.debug(e.getMessage(), (Throwable)e);
    }
    catch (NorteRexException e) {
      AbstractCommand2.log.error(e.getMessage(), (Throwable)e);
      this.callbackSink.runOnShell(new TreeLoadErrorCallback(this, e));
    }
  }

  private EdtResult buildTreeResult(@NotNull CancelToken cancelToken) throws NorteRexException
  {
    // Checked before the repository is opened, so a job cancelled while still queued does no
    // repository work.
    TaskCancelledException.throwIfCancelled(cancelToken);
    HgRepository hgRepository = repositoryProvider.getRepository(this.repositoryRef.getDirectory());
    try {
      // open sits inside the try, so the finally block calls release even when open or any later
      // step throws.
      hgRepository.open();
      // Set only by addCommitNode when a node matches headId, so it holds the preselected node or
      // stays unset.
      ValueHolder2 holder = new ValueHolder2();
      int revision = request.getRevisionIndex();
      BranchRef branchRef;
      try {
        branchRef = hgRepository.getRevision(revision);
      }
      catch (NorteRexException e) {
        log.info("Invalid revision " + revision);
        return createResultCallback(Collections.emptyList(), null, cancelToken);
      }
      TextSource2 toRef = request.getToRef();
      StatusResult state = StatusResult.load(branchRef.getRevision(), branchRef.getParent1(), true, false, hgRepository.getState());
      // Loaded only when a toRef is requested; addCommitNode reads it under the same toRef check,
      // so it is never dereferenced while null.
      StatusResult toState = toRef != null ? StatusResult.load(branchRef.getRevision(), toRef, true, false, hgRepository.getState()) : null;
      // Keyed by path, so each path yields at most one node; a repeated path would replace the
      // earlier node.
      Map<UnixPath, SelectionContext> map = new HashMap<>();
      for (UnixPath file : state.getFiles()) {
        addCommitNode(file, state, toState, map, request, holder);
      }
      // Sorting by path string gives a stable order, independent of HashMap iteration order.
      List<SelectionContext> list = CollectionUtils.sortedCopy(map.values(), new RevisionPathComparator(this));
      return createResultCallback(list, (SelectionContext)holder.getValue(), cancelToken);
    }
    finally {
      hgRepository.release();
    }
  }

  /**
   * The cancellation test and the flag update share one lock, so a load cancelled after the job
   * finished still discards its result and cannot mark the flag delivered; setFiles runs after the
   * lock is released.
   */
  private EdtResult createResultCallback(final List files, @Nullable final SelectionContext selection, final CancelToken cancelToken)
  {
    return new EdtResult() {
      @Override
      public void runInEdt(@NotNull DialogParent dialogParent) {
        synchronized (LoadTreeJob.this.deliveredFlag) {
          if (cancelToken.isCancelled()) {
            return;
          }
          LoadTreeJob.this.deliveredFlag.setValue(true);
        }
        LoadTreeJob.this.repository.setFiles(files, selection);
      }
    };
  }

  /**
   * Builds one node per changed path. fromRef is paired with the change type from the
   * revision-versus-parent status, and toRef with the type looked up in toChanges. For example, if
   * headId equals the node for path a/b.txt, that node becomes the holder's value.
   */
  private void addCommitNode(UnixPath path, @NotNull StatusResult changes, StatusResult toChanges, Map<UnixPath, SelectionContext> map, LogTreeRequest request, ValueHolder2 holder)
  {
    FileState op = changes.getState(path);
    UnixPath oldPath = changes.getCopySource(path);
    UnixPath fileRef = UnixPath.fromString(path.toString());
    SelectionContext context = new SelectionContext(fileRef, LookupResult.FILE, oldPath);
    context.setChangeType(op);
    context.setSelectedRevision(request.getHeadRef());
    TextSource2 fromRef = request.getFromRef();
    if (fromRef != null) {
      context.setOldRef(new RevisionRef(fromRef, op));
    }
    TextSource2 toRef = request.getToRef();
    if (toRef != null) {
      FileState toOp = toChanges.getState(fileRef);
      context.setNewRef(new RevisionRef(toRef, toOp));
    }
    map.put(fileRef, context);
    if (context.getRevision().equals(this.headId)) {
      holder.setValue(context);
    }
  }
}
