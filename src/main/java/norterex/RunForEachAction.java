/*
 * UI action that runs a RemoteCatalog handler over the selected changesets. performOn uses the
 * single directory entry when there is one, otherwise every changeset in the list model, and
 * passes them to runForEach. runForEach checks the item count against the open-files limit and
 * gives OpenFilesGuard a BulkRunnable, which installs a BulkTask as the runner.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class RunForEachAction extends MercurialActionBase {
    private final RemoteCatalog executor;

    public static void runForEach(List items, RemoteCatalog handler, MercurialViewContext context) {
        BulkRunnable batch = new BulkRunnable(context, items, handler);
        // The count passed is items.size(), so a directory entry counts as one item. The same text
        // is passed as both label arguments.
        OpenFilesGuard.checkOpenLimit(items.size(), OpenFilesTexts.openName(),
                OpenFilesTexts.openName(), batch, context.getDialogParent());
    }

    public RunForEachAction(HgRepositorySelection selection, @NotNull RemoteCatalog executor, MercurialViewContext mt) {
        super(selection, mt);
        if (executor == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1")); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            this.executor = executor;
            this.register();
        }
    }

    @Override
    protected boolean computeApplicable(@NotNull HgRepositorySelection selection) {
        if (selection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0")); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            // Any list item makes the action applicable. Otherwise a single directory entry must
            // be local, and the selection must be disjoint from the MISSING status.
            if (selection.getListModel().hasItems()) {
                return true;
            } else {
                CommitSelection commits = selection.getDirectoryModel();
                LocalChange singleCommit = commits.getSingle();
                return singleCommit != null && singleCommit.isLocal() &&
                        commits.isDisjointFrom(Collections.singleton(FileStatus.MISSING));
            }
        }
    }

    @Override
    protected boolean isApplicableTo(@NotNull HgRepositorySelection selection) {
        if (selection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0")); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (selection.getListModel().hasItems()) {
            return true;
        } else {
            // Looser than computeApplicable: a single directory entry qualifies here without the
            // local and MISSING checks.
            return selection.getDirectoryModel().getSingle() != null;
        }
    }

    @Override
    protected void performOn(@NotNull HgRepositorySelection selection) {
        if (selection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0")); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            LocalChange singleCommit = selection.getDirectoryModel().getSingle();
            List list;
            if (singleCommit != null) {
                list = Collections.singletonList(singleCommit
                        .getStatus());
            } else {
                Collection changeRefList = selection
                        .getListModel().getChangesets();
                // The changesets are copied into a new ArrayList, so the task keeps its own list
                // rather than the model's collection.
                list = new ArrayList(changeRefList);
            }

            runForEach(list, this.executor, this.context);
        }
    }
}
