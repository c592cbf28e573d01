/*
 * Gathers status entries whose working-tree status passes a RefFilter. Each kept entry becomes a
 * StatusEntry3 with a RepoPath under the given root, and build wraps the list with EntryList.of.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class EntryCollector {
    private final List entries;

    private final RefFilter filter;

    public EntryCollector(@NotNull RefFilter filter) {
        this.entries = new ArrayList();
        this.filter = filter;
    }


    public void addEntry(StatusEntry2 entry, RepositoryRoot root) {
        ChangeStatus status = entry.getWtStatus();
        // Rejected entries are dropped silently, so build may return an empty list.
        if(!filter.matches(status))
        {
            return;
        }
        RepoPath path = new RepoPath(root, entry.getPath());
        StatusType descriptor = status.getType();
        StatusEntry3 item = new StatusEntry3(path, descriptor);
        entries.add(item);
    }

    public EntryList build() {
        return EntryList.of(entries);
    }
}
