/*
 * Bundles the results that BulkTask.open collected and replays them later. runInEdt passes the
 * same dialog parent to each stored EdtResult, in list order.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class BulkCompletion implements EdtResult {
    final List results;
    final BulkTask owner;

    BulkCompletion(BulkTask owner, List results) {
        this.owner = owner;
        this.results = results;
    }

    @Override
    public void runInEdt(@NotNull DialogParent dialogParent) {
        // A null parent is rejected before any stored result runs, so none of them sees it.
        if (dialogParent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0")); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            Iterator iterator = this.results.iterator();

            while (iterator.hasNext()) {
                EdtResult result = (EdtResult)iterator.next();
                result.runInEdt(dialogParent);
            }

        }
    }
}
