/*
 * Compares the two sides of each visited node, entry 0 as old and entry 1 as new, and throws a
 * DETACHED_JOIN_CONSISTENCY_CHECK IssueException at the first mismatch. Status is checked before
 * the child maps, and null values are dropped from both maps first, so a key mapped to null and an
 * absent key count as equal. The message names the node, both entries with commit and status, and
 * for a map mismatch the key and both values.
 */
package norterex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jgit.util.CompareUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNPropertyValue;

/**
 * Walks over all changed paths and checks them for status and attribute consistency.
 *
 */

class JoinConsistencyChecker implements DiffVisitor {
    final DetachedJoinTask factory;

    JoinConsistencyChecker(DetachedJoinTask factory) {

        this.factory = factory;
    }

    @Override
    public void visit(@NotNull Archive node) throws IssueException {
        String name;
        GitTreeEntry oldEntry;
        GitTreeEntry newEntry;
        name = node.getName();
        oldEntry = node.getEntry(0);
        newEntry = node.getEntry(1);
        if (oldEntry.getStatus() != newEntry.getStatus())
            throw new IssueException(IssueType.DETACHED_JOIN_CONSISTENCY_CHECK, "(" + name + "): " + DetachedJoinTask.describeEntry(oldEntry) + " (" + oldEntry.getCommit() + ", " + oldEntry.getStatus() + ") is not equal to " + DetachedJoinTask.describeEntry(newEntry) + " (" + newEntry.getCommit() + ", " + newEntry.getStatus() + ")");
        Map oldChildren = copyWithoutNullValues(oldEntry.getChildren());
        Map newChildren = copyWithoutNullValues(newEntry.getChildren());
        String differingKey = findFirstDifferentKey(oldChildren, newChildren);
        if (differingKey != null) {
            SVNPropertyValue oldValue = (SVNPropertyValue) oldChildren.get(differingKey);
            SVNPropertyValue newValue = (SVNPropertyValue) newChildren.get(differingKey);
            throw new IssueException(IssueType.DETACHED_JOIN_CONSISTENCY_CHECK, "(" + name + "): " + DetachedJoinTask.describeEntry(oldEntry) + " (" + oldEntry.getCommit() + ", " + oldEntry.getStatus() + ", " + differingKey + "=" + SVNPropertyValue.getPropertyAsString(oldValue) + ") is not equal to " + DetachedJoinTask.describeEntry(newEntry) + " (" + newEntry.getCommit() + ", " + newEntry.getStatus() + ", " + differingKey + "=" + SVNPropertyValue.getPropertyAsString(newValue) + ")");
        } else
            return;
    }

    /**
     * Nothing needs checking after a node's children, so leaving a node does nothing.
     */
    @Override
    public void visitLeave(@NotNull Archive node) {
    }

    @Nullable
    private String findFirstDifferentKey(@NotNull Map<String, SVNPropertyValue> oldChildren, @NotNull Map<String, SVNPropertyValue> newChildren) {
        String key;
        // The first pass compares each old key's value with the new map's value for that key,
        // which get returns as null when the new map lacks the key.
        for (Iterator iterator = oldChildren.keySet().iterator(); iterator.hasNext(); ) {
            key = (String) iterator.next();
            if (!CompareUtils.areEqual((SVNPropertyValue) oldChildren.get(key), (SVNPropertyValue) newChildren.get(key)))
                return key;
        }

        // The second pass finds keys only the new map has: old {a=x} and new {a=x, b=y} pass the
        // first loop and return "b". Null comes back only when neither pass finds a difference.
        for (Iterator iterator = newChildren.keySet().iterator(); iterator.hasNext(); ) {
            key = (String) iterator.next();
            if (!oldChildren.containsKey(key))
                return key;
        }

        return null;
    }

    @NotNull
    private Map<String, SVNPropertyValue> copyWithoutNullValues(@NotNull Map<String, SVNPropertyValue> children) {
        Map map;
        Iterator iterator;
        // Copies into a new HashMap so removing null values leaves the entry's own map unchanged.
        map = new HashMap(children);
        iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            if (((Map.Entry) iterator.next()).getValue() == null)
                iterator.remove();
        }

        return map;
    }
}
