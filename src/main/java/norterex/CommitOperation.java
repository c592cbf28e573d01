/*
 * Commits a group of paths using the message held in a pending-message store. applyToGroup first
 * runs a status scan to find which requested paths are missing or untracked and registers those
 * through add/remove. It then commits every requested path, clears the stored message and notifies
 * listeners that the paths changed at unlimited depth.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class CommitOperation extends GroupedOperation {
    private final HgPendingMessage selection;
    private final boolean detectMoves;
    private final boolean amend;

    public CommitOperation(
            @NotNull Collection collection, @NotNull HgPendingMessage selection, boolean detectMoves, boolean amend) {
        super(collection);
        if (collection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (selection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            this.selection = selection;
            this.detectMoves = detectMoves;
            this.amend = amend;
        }
    }

    @Override
    protected void applyToGroup(
            List list,
            CommandSession session,
            OutputLineSink sink,
            CollectionChangeListener listener,
            ProgressMonitor monitor,
            CancelToken token
    ) throws NorteRexException {
        log.info("Commit " + list + " (detectMoves=" + this.detectMoves + ";amend=" + this.amend + ")");
        // Example: committing [a, b] when the scan reports b missing and c untracked leaves list1
        // = [b], so only b goes through add/remove.
        HashSet set = new HashSet();
        session.log().status(new ChangedFileCollector(this, set));
        List list1 = new ArrayList(list);
        list1.retainAll(set);
        if (list1.size() > 0) {
            // With move detection on, an extra add/remove pass runs first with 80 and the caller's
            // monitor. The pass with null runs whenever list1 is non-empty.
            if (this.detectMoves) {
                session.addRemove().addRemove(list1, new Integer(80), sink.getOutputMode(), monitor);
            }

            session.addRemove().addRemove(list1, null, sink.getOutputMode(), ProgressMonitor.NO_OP);
        }

        String s = this.selection.getMessage();
        // A missing message aborts with NorteRexException after add/remove has already run. The
        // message is cleared only after a successful commit.
        if (s == null) {
            throw new NorteRexException("No commit message");
        } else {
            session.commit().commit(list, s, this.amend, sink.getOutputMode(), ProgressMonitor.NO_OP);
            this.selection.clear();
            // Paths are reported as changed to unlimited depth so that listeners refresh their
            // status.
            listener.notifyItemsChanged(list, DepthLevel.INFINITY, false);
        }
    }
}
