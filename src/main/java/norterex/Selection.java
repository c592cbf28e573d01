/*
 * Wraps a collection of file changes as a tree selection and, in one pass at construction, records
 * the set of status types present and whether all or any of the changes are staged. Later queries
 * read either those cached values or the collection itself, so the cached flags and states do not
 * follow changes made to the collection after construction.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Selection implements TreeSelection {

    /**
     * Held as given and handed to callers only as an unmodifiable view.
     */
    private final Collection items;

    private final StateSet states;

    private final boolean allFlagged;

    private final boolean anyFlagged;

    public Selection(Collection changes) {
        items = changes;
        states = new StateSet();
        // Starts true only for a non-empty collection, so an empty selection reports neither all
        // nor any staged. For example, staged flags true and false give all false and any true.
        boolean allstaged = changes.size() > 0;
        boolean anystaged = false;
        for (Iterator iterator = changes.iterator(); iterator.hasNext();) {
            FileChange commit = (FileChange) iterator.next();
            states.add(commit.getStatusType());
            boolean cmtstaged = commit.isStaged();
            allstaged &= cmtstaged;
            anystaged |= cmtstaged;
        }

        allFlagged = allstaged;
        anyFlagged = anystaged;
    }

    /**
     * Returns the item only when the size is exactly 1; an empty or multiple selection gives null.
     */
    @Nullable
    public FileChange getSingleItem() {
        if (items.size() != 1) {
            return null;
        }
        else {
            return (FileChange) items.iterator().next();
        }
    }

    @NotNull
    public Collection getItems() {
        Collection result = Collections.unmodifiableCollection(items);
        return result;
    }

    public boolean isSingle() {
        return items.size() == 1;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public boolean hasItems() {
        return items.size() > 0;
    }

    public boolean isAllFlagged() {
        return allFlagged;
    }

    /**
     * The result holds the changeset of every item, since all items pass the
     * accept-all filter.
     */
    public Collection getChangesets() {
        return new ArrayList<>(collectStatuses(new AcceptAllFilter(this)));
    }

    public boolean isAnyFlagged() {
        return anyFlagged;
    }

    /**
     * Like getSingleItem, this returns null unless exactly one item is present.
     */
    @Nullable
    public Changeset getSingleModel() {
        if (items.size() != 1) {
            return null;
        } else {
            FileChange commit = (FileChange) items.iterator().next();
            return commit.getStatus();
        }
    }

    /**
     * Returns null unless exactly one item is present, in the same way as getSingleModel.
     */
    @Nullable
    public StatusType getSingleStatus() {
        if (items.size() != 1) {
            return null;
        } else {
            FileChange commit = (FileChange) items.iterator().next();
            return commit.getStatusType();
        }
    }

    public int size() {
        return items.size();
    }

    /**
     * An empty selection always answers false, whatever statuses are requested.
     */
    public boolean hasAnyStatus(Set statuses) {
        if (items.isEmpty()) {
            return false;
        } else {
            return states.containsAny(statuses);
        }
    }

    /**
     * A null filter keeps every item. Otherwise each item's commit is tested, and the matching
     * changes come back in iteration order.
     */
    public List filter(RefFilter filter) {
        List result = new ArrayList();
        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            FileChange commit = (FileChange) iterator.next();
            if (filter == null || filter.matches(commit.getCommit())) {
                result.add(commit);
            }
        }

        return result;
    }

    /**
     * Returns the same object as getSingleItem, so the result is null unless exactly one item
     * exists.
     */
    public DatedProjectNode getSingle() {
        return getSingleItem();
    }

    /**
     * Maps each change that passes the filter to its status changeset, keeping the filter's order.
     */
    private Collection collectStatuses(RefFilter filter) {
        List commits = filter(filter);
        Collection result = new ArrayList(commits.size());
        for (Iterator iterator = commits.iterator(); iterator.hasNext();) {
            FileChange commit = (FileChange) iterator.next();
            result.add(commit.getStatus());
        }

        return result;
    }
}
