/*
 * Applies a freshly loaded graph and ref set to the chooser's views after a refresh. It hands both
 * to the tree controller and selects the current branch. It then drops the visible rows whose keys
 * match the selected rows and updates the list view.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class EdtUpdateTask implements EdtResult {
    final GraphLogModel cache;
    final LogRefs cacheKey;
    final LogChooserSupport owner;

    EdtUpdateTask(final LogChooserSupport owner, final GraphLogModel cache, final LogRefs cacheKey) {
        this.owner = owner;
        this.cache = cache;
        this.cacheKey = cacheKey;
    }

    @Override
    public void runInEdt(@NotNull DialogParent delegate) {
        // Apply the new graph.
        owner.treeController.setData(cache, cacheKey);
        owner.treeController.selectBranch(cache.getCurrent());

        // Remove the visible entries whose keys are among the current entries, then finish the update.
        final Set<TextSource2> uniqueChangeSet = new IdentitySet();
        // Keys of the selected rows are collected; rows without a key are skipped.
        for (final LogCommitRow entry : (List<LogCommitRow>) owner.entryList.getSelection()) {
            final TextSource2 key = entry.getKey();
            if (key != null) {
                uniqueChangeSet.add(key);
            }
        }
        List<LogCommitRow> changedEntries = new ArrayList<>();
        // Example: with rows A and B selected and A, B and C visible, A and B are removed and C
        // stays.
        for (final LogCommitRow entry2 : (List<LogCommitRow>) owner.entryList.getVisibleRows()) {
            if (uniqueChangeSet.contains(entry2.getKey())) {
                changedEntries.add(entry2);
            }
        }
        if (changedEntries.size() > 0) {
            owner.entryList.removeRows(changedEntries, false);
        }

        // The view is updated whether or not any rows were removed.
        owner.entryList.updateView();
    }
}
