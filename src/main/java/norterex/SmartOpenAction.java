/*
 * Opens the single selected file according to its status. A conflicted file starts the conflict
 * solver, and a file passing isPlainFile opens a comparison. Any remaining file that is not
 * missing or removed goes through RunForEachAction.runForEach. With no single file selected it
 * does nothing.
 */
package norterex;

import java.util.Collections;

public final class SmartOpenAction extends UiAction {
    private final HgRepositorySelection selection;
    private final CompareViewFactory solverFactory;
    private final RemoteCatalog handler;
    private final MercurialViewContext viewContext;
    private final CompareLauncher fallback;

    public SmartOpenAction(HgRepositorySelection selection2, CompareViewFactory repository9,
                           RemoteCatalog handler, CompareLauncher fallback, MercurialViewContext context8) {
        this.selection = selection2;
        this.solverFactory = repository9;
        this.handler = handler;
        this.viewContext = context8;
        this.fallback = fallback;
        this.setName("smart-open");
    }

    @Override
    protected void executeAction() {
        FileChange km = this.selection.getListModel().getSingleItem();
        if (km == null) {
            return;
        }

        ChangesNode node = km.getNode();
        // CONFLICT is tested first, then isPlainFile, and only files matching neither reach
        // isBatchable.
        if (this.isSmartFile(km)) {
            ConflictSolverAction.startConflictSolver(node, this.viewContext.getSettings(),
                    this.solverFactory);
        } else {
            if (this.isPlainFile(km)) {
                this.fallback.compareChange(km);
            } else if (this.isBatchable(km)) {
                RunForEachAction.runForEach(Collections.singletonList(node), this.handler, this.viewContext);
            }

        }
    }

    private boolean isSmartFile(FileChange km) {
        return km.getStatusType() == StatusType.CONFLICT;
    }

    private boolean isPlainFile(FileChange km) {
        StatusType status = km.getStatusType();
        if (status == StatusType.UNTRACKED) {
            return false;
        } else {
            // Example: ADDED gives false here and, not being MISSING or REMOVED, is sent to
            // runForEach instead of a comparison.
            return status == StatusType.ADDED ? false : !StatusType.isUnchanged(status);
        }
    }

    private boolean isBatchable(FileChange km) {
        return km.getStatusType() != StatusType.MISSING && km.getStatusType() != StatusType.REMOVED;
    }
}
