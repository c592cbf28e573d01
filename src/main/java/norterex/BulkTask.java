/*
 * Runs one RemoteCatalog handler over a list of changesets as a task and returns a combined result
 * for the UI. run is the generic entry point: it casts its first argument to SessionFactory and
 * delegates to open. open walks the items through a ProgressIterable built with the monitor and
 * checks the cancel token before each item. It keeps every non-null EdtResult the handler returns.
 * The kept results are wrapped in a BulkCompletion, which replays them later in the same order.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class BulkTask implements ToolbarContribution {
    private final RemoteCatalog handler;
    private final List items;

    public BulkTask(@NotNull List items, @NotNull RemoteCatalog handler) {
        if (items == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0")); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (handler == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1")); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            this.items = items;
            this.handler = handler;
        }
    }

    public EdtResult open(@NotNull SessionFactory factory, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancel, @NotNull DialogParent parent) throws NorteRexException {
        if (factory == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0")); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (monitor == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1")); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (cancel == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2")); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3")); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            LOG.info("Open " + this.items);
            List list = new ArrayList();
            // The iterator comes from a ProgressIterable given the monitor, and each item is cast
            // to Changeset, so the list must hold only Changesets.
            Iterator iterator = new ProgressIterable(this.items, monitor).iterator();

            while(iterator.hasNext()) {
                Changeset target = (Changeset)iterator.next();
                // Cancellation is checked before each handler call, never in the middle of one.
                // When this throws, results collected so far are not returned, because the
                // BulkCompletion is built only after the loop.
                TaskCancelledException.throwIfCancelled(cancel);
                EdtResult result = this.handler.runOn(target, parent);
                // Null results are skipped, so if every handler call returns null the
                // BulkCompletion has nothing to run.
                if (result != null) {
                    list.add(result);
                }
            }

            return new BulkCompletion(this, list);
        }
    }

    @Override
    public EdtResult run(@NotNull Object o, @NotNull ProgressMonitor progressMonitor, @NotNull CancelToken cancelToken, @NotNull DialogParent dialogParent) throws NorteRexException {
        if (o == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0")); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (progressMonitor == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1")); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (cancelToken == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2")); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (dialogParent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3")); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            // The cast requires o to be a SessionFactory; any other type raises ClassCastException
            // here, before open is reached.
            return this.open((SessionFactory)o, progressMonitor, cancelToken, dialogParent);
        }
    }
}
