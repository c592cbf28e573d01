/*
 * Resolves conflicted files of one repository group with the chosen content. Only paths whose
 * index entry is conflicted are kept, and they are sorted by conflict type. For OURS or THEIRS,
 * files deleted on that side are removed when staging and the rest are checked out from that side;
 * other choices check nothing out. With staging on, the remaining files are added, and the
 * listener is told that every given path changed.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class ConflictResolveOperation extends RepositoryGroupedTask {
    private final ConflictResolveChoice resolveChoice;
    private final boolean stageResult;

    public ConflictResolveOperation(
            Collection collection,
            ConflictResolveChoice resolveChoice,
            boolean stageResult) {

        super(collection);
        this.resolveChoice = resolveChoice;
        this.stageResult = stageResult;
    }

    @Override
    protected void executeGroup(
            List paths,
            ClientEnvironment environment,
            OutputLineSink outputSink,
            CollectionChangeListener listener,
            ProgressMonitor monitor,
            CancelToken cancelToken)
            throws NorteRexException {

        LOG.debug("Resolve " + paths + " (resolveChoice=" + resolveChoice + ";stage=" + stageResult + ")");

        List deletedByThem = new ArrayList();
        List deletedByUs = new ArrayList();

        List toResolve = new ArrayList();
        TrackedFilesStatus status = TrackedFilesStatus.open(environment.getGitRepo(), new CancelMonitorAdapter(cancelToken));
        // Paths with no status entry or that are not conflicted are skipped, though they are still
        // passed to the listener at the end.
        for (UnixPath path : (List<UnixPath>) paths) {
            StagedEntry entry = status.getEntry(path);
            if (entry == null)
                continue;

            EntryInfo info = entry.getIndexStatus();
            if (info.getType() != IndexStatusType.CONFLICTED)
                continue;

            IndexStage type = info.getConflictType();
            if (type == IndexStage.DELETED_BY_THEM) {
                deletedByThem.add(path);
            } else if (type == IndexStage.DELETED_BY_US) {
                deletedByUs.add(path);
            } else {
                // A file deleted on both sides counts as deleted by each, so each side-specific
                // branch below treats it as a deletion.
                if (type == IndexStage.BOTH_DELETED) {
                    deletedByThem.add(path);
                    deletedByUs.add(path);
                } else {
                    toResolve.add(path);
                }
            }
        }

        ConflictSide ours;
        if (resolveChoice == ConflictResolveChoice.OURS) {
            ours = ConflictSide.ours;
            if (stageResult) {
                environment.getRmCommand().remove(deletedByUs, false, true, outputSink.getOutputMode(), ProgressMonitor.NO_OP);
            }
            toResolve.addAll(deletedByThem);
            // Example: with OURS, a BOTH_DELETED file is added through deletedByThem and then
            // dropped by this line, so it is only handled by the rm above; without staging it is
            // left untouched.
            toResolve.removeAll(deletedByUs);
        } else if (resolveChoice == ConflictResolveChoice.THEIRS) {
            ours = ConflictSide.theirs;
            if (stageResult) {
                environment.getRmCommand().remove(deletedByThem, false, true, outputSink.getOutputMode(), ProgressMonitor.NO_OP);
            }
            toResolve.addAll(deletedByUs);
            toResolve.removeAll(deletedByThem);
        } else {
            ours = null;
            // No side is chosen, so deletions of any kind stay in the list only to be staged;
            // distinct keeps a both-deleted path from appearing twice.
            toResolve.addAll(CollectionUtils.distinct(CollectionUtils.concat(deletedByThem, deletedByUs)));
        }

        if (ours != null && toResolve.size() > 0) {
            // Checkout and add take sub-ranges 0 and 1 of 2 of the same monitor.
            environment.getGitCheckoutCommand().checkoutConflictSide(toResolve, ours, outputSink.getOutputMode(), RangedProgressMonitor.subRangeStarted(monitor, 0L, 2L));
        }

        if (stageResult && toResolve.size() > 0) {
            environment.getGitAddCommand().add(toResolve, true, false, outputSink.getOutputMode(), RangedProgressMonitor.subRangeStarted(monitor, 1L, 2L));
        }

        listener.notifyItemsChanged(paths, DepthLevel.EMPTY, false);
    }
}
