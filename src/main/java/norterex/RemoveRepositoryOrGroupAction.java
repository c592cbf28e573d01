/*
 * Removes the selected pending repositories and groups after a confirmation dialog. The title and
 * message are built from how many of each are selected. The removal itself is a callback handed to
 * CheckboxDialog.showIfNotSuppressed together with the suppression store and the key
 * "remove.repositoryOrGroup". When the callback runs, it filters the snapshot taken when the
 * dialog opened against the context's current contents, under the write lock.
 */
package norterex;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class RemoveRepositoryOrGroupAction extends ContextAction {
    private final RepositoryContext3 repositoryList;
    private final SuppressionStore dialogParent;
    private final DialogParent removeHandler;

    public RemoveRepositoryOrGroupAction(@NotNull RepositoryStateTracker stateTracker, @NotNull RepositoryContext3 repositoryList, @NotNull SuppressionStore dialogParent, @NotNull DialogParent removeHandler) {
        super(stateTracker);
        this.repositoryList = repositoryList;
        this.dialogParent = dialogParent;
        this.removeHandler = removeHandler;
        register();
    }

    protected boolean isRemovable(@NotNull RepositoryStateTracker stateTracker) {
        RevisionSelection selection = stateTracker.getState();
        // Removable when at least one pending repository or group ref is selected.
        return selection.getPendingCount() + selection.getRefCount() > 0;
    }

    protected boolean isRemovable2(@NotNull RepositoryStateTracker stateTracker) {
        return isRemovable(stateTracker);
    }

    @Override
    protected int countFor(@NotNull Object context) {
        return countSelected((RepositoryStateTracker) context);
    }

    protected int countSelected(@NotNull RepositoryStateTracker context) {
        // Always 1, whatever the selection holds.
        return 1;
    }

    protected void confirmAndRemove(@NotNull RepositoryStateTracker stateTracker) {
        RevisionSelection selection = stateTracker.getState();
        // Snapshots are taken now because the callback may run later, after the selection has
        // changed.
        Set<Repository> pendingRepositories = new HashSet<>(selection.getPending());
        Set<RepositoryGroup> selectedGroups = new HashSet<>(selection.getRefs());
        StringBuilder title = new StringBuilder();
        title.append("Are you sure to remove");
        // For example, one repository "r" and three groups produce: Are you sure to remove the
        // repository "r" and 3 groups?
        if (pendingRepositories.size() == 1) {
            title.append(" the repository \"");
            title.append(pendingRepositories.iterator().next().getName());
            title.append("\"");
        } else if (pendingRepositories.size() > 1) {
            title.append(" ");
            title.append(pendingRepositories.size());
            title.append(" repositories");
        }
        if (pendingRepositories.size() > 0 && selectedGroups.size() > 0) {
            title.append(" and");
        }
        if (selectedGroups.size() == 1) {
            title.append(" the group \"");
            title.append(selectedGroups.iterator().next().getName());
            title.append("\"");
        } else if (selectedGroups.size() > 1) {
            title.append(" ");
            title.append(selectedGroups.size());
            title.append(" groups");
        }
        title.append("?");
        StringBuilder msg = new StringBuilder();
        if (pendingRepositories.size() > 0) {
            msg.append("This will keep the repositories on disk, but just let ");
            msg.append(AppLocations.getSecondaryPath());
            msg.append(" forget about them.");
        }
        // Both sentences appear only when both kinds are selected, joined by a single space.
        if (pendingRepositories.size() > 0 && selectedGroups.size() > 0) {
            msg.append(" ");
        }
        if (selectedGroups.size() > 0) {
            msg.append("Repositories inside a removed group will be moved out of the group.");
        }

        CheckboxDialog.showIfNotSuppressed("Remove", title.toString(), msg.toString(), "Remove", dialogParent, "remove.repositoryOrGroup", removeHandler, () -> {
            ClientContext clientContext = repositoryList.getRootNode();
            clientContext.writeLock();
            try {
                // Before removing, the snapshot is cut to the repositories still present in the
                // context, and visible ones are taken out.
                pendingRepositories.retainAll(clientContext.getRepositories());
                Iterator<Repository> iterator = pendingRepositories.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().isVisible()) {
                        iterator.remove();
                    }
                }
                // Groups that no longer exist in the context are dropped as well.
                selectedGroups.retainAll(clientContext.getGroups());
                // If nothing survives the filtering, the callback returns without calling
                // removeRepositories; finally still releases the lock.
                if (pendingRepositories.isEmpty() && selectedGroups.isEmpty()) {
                    return;
                }
                clientContext.removeRepositories(pendingRepositories, selectedGroups);
            } finally {
                clientContext.writeUnlock();
            }
        });
    }

    @Override
    protected boolean computeApplicable(@NotNull Object context) {
        return isRemovable2((RepositoryStateTracker) context);
    }

    @Override
    protected void performOn(@NotNull Object context) {
        confirmAndRemove((RepositoryStateTracker) context);
    }

    @Override
    protected boolean isApplicableTo(@NotNull Object context) {
        return isRemovable((RepositoryStateTracker) context);
    }
}
