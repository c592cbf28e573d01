/*
 * Removes files group by group through the session's remove command, optionally deleting local
 * copies. It then tells the change view that the files and everything below them changed.
 */
package norterex;

import java.util.Collection;
import java.util.List;

final class RemoveOperation extends GroupedOperation {

  private final boolean deleteLocal;

  public RemoveOperation(final Collection /* <Changeset> */ files,
      final boolean deleteLocal) {
    super(files);
    this.deleteLocal = deleteLocal;
  }

  @Override
  protected void applyToGroup(final List /* <Changeset> */ files,
      final CommandSession coreAccess,
      final OutputLineSink output,
      final CollectionChangeListener changeView,
      final ProgressMonitor monitor,
      final CancelToken cancelToken) throws NorteRexException {
    Log.info("Remove " + files);
    // NO_OP is passed instead of the group's monitor, so progress inside the command is not
    // reported.
    coreAccess.remove().remove(files, deleteLocal,
        output.getOutputMode(), ProgressMonitor.NO_OP);
    changeView.notifyItemsChanged(files, DepthLevel.INFINITY, false);
  }
}
