/*
 * Keeps rebase state in memory behind SelectionModel. It holds a forward replacement map, a
 * separate reverse map, a set of finished commits, a stack of pending commits, per-commit
 * dependency sets, a merge flag and the head cursor. Subclasses read and fill these protected
 * fields directly in order to persist them.
 */
package norterex;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.jetbrains.annotations.Nullable;

public class MemoryRebaseState implements SelectionModel {
    /**
     * insert() writes only this map and move() writes only reverseReplacements, so the two maps
     * are not kept as inverses of each other.
     */
    protected final Map replacements = new HashMap();
    protected final Map reverseReplacements = new HashMap();
    protected final Set done = new HashSet();
    /**
     * add() pushes and first() peeks the top, so the most recently added commit comes first; peek
     * on an empty Stack throws EmptyStackException.
     */
    protected final Stack todo = new Stack();
    protected final Map dependencies = new HashMap();
    protected boolean merging = false;
    protected RefOrCommitId head;

    @Override
    @Nullable
    public CommitHash getNext(CommitHash id) {
        return (CommitHash) replacements.get(id);
    }

    @Override
    @Nullable
    public CommitHash getPrevious(CommitHash id) {
        return (CommitHash) reverseReplacements.get(id);
    }

    @Override
    public boolean canMerge(CommitHash id, CommitHash dep) {
        // A commit with no recorded dependency set can merge with nothing.
        Collection list = (Collection) dependencies.get(id);
        if (list == null)
            return false;

        return list.contains(dep);
    }

    @Override
    public void insert(CommitHash id, CommitHash next) {
        replacements.put(id, next);
    }

    @Override
    public void move(CommitHash id, CommitHash reverse) {
        reverseReplacements.put(id, reverse);
    }

    @Override
    public void swap(CommitHash id, CommitHash dep) {
        Collection list = (Collection) dependencies.get(id);
        if (list == null) {
            list = new HashSet();
            dependencies.put(id, list);
        }
        list.add(dep);
    }

    @Override
    public void remove(CommitHash id) {
        // Marks the commit finished and removes every occurrence of it from the pending stack,
        // duplicates included.
        done.add(id);

        Iterator iterator = todo.iterator();
        while (iterator.hasNext()) {
            CommitHash hash = (CommitHash) iterator.next();
            if (hash.equals(id))
                iterator.remove();
        }
    }

    @Override
    public CommitHash first() {
        return (CommitHash) todo.peek();
    }

    @Override
    public void add(CommitHash id) {
        todo.push(id);
    }

    @Override
    public void setFrozen(boolean is) {
        this.merging = is;
    }

    @Override
    public boolean isEmpty() {
        return todo.size() > 0;
    }

    @Override
    public boolean isModified() {
        return merging;
    }

    @Override
    public RefOrCommitId getCursor() {
        return head;
    }

    @Override
    public void setCursor(RefOrCommitId cursor) {
        head = cursor;
    }

    @Override
    public boolean contains(CommitHash id) {
        return done.contains(id);
    }

    @Override
    public void clear() {
    }

    @Override
    public void reset() {
        todo.clear();
    }

    @Override
    public Collection getAll() {
        // Returns the live stack rather than a copy, so callers see later changes and can change
        // it themselves.
        return todo;
    }
}
