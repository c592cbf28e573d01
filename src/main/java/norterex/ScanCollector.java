/*
 * Scan callback that records which wanted paths the scan reports, storing each tree entry or
 * status entry in maps shared with its creator. Paths outside the wanted set are dropped. A path
 * reported by both callbacks appears once in found and in both maps.
 */
package norterex;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class ScanCollector extends CancelAwareCallbacks {
    final Set wanted;
    final Set found;
    final Map foundTrees;
    final Map foundIndex;

    ScanCollector(CancelToken cancel, Set wanted, Set found, Map foundTrees, Map foundIndex) {
        super(cancel);
        this.wanted = wanted;
        this.found = found;
        this.foundTrees = foundTrees;
        this.foundIndex = foundIndex;
    }

    @Override
    public void onEntry(@NotNull ChangedFile treeEntry4) {
        UnixPath path = treeEntry4.getPath();
        if (this.wanted.contains(path)) {
            this.found.add(path);
            this.foundTrees.put(path, treeEntry4);
        }
    }

    @Override
    public void onStatus(@NotNull StatusEntry statusEntry) {
        // Status entries are matched by the path returned from getHead.
        UnixPath path = statusEntry.getHead();
        if (this.wanted.contains(path)) {
            this.found.add(path);
            this.foundIndex.put(path, statusEntry);
        }
    }
}
