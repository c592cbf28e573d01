/*
 * Presents one Git tree as an Element whose entries live in an in-memory TreeNode2 table. The
 * constructor loads the tree, open sorts by name and restarts iteration, and advance steps through
 * the entries. setPath with getEntry looks up a named child. prepare switches into a mode in which
 * the table itself is the current entry, so that setEntry can replace the whole table.
 */
package norterex;

import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.SVNPropertyValue;

/**
 * Element over a single tree that is loaded into an in-memory table. Changes are collected
 * in that table and written as a new tree by getObjectId().
 */
public class TreePropertyCursor implements Element {

    private final GitSvnRepository repository;

    private final CommitHash tree;

    private Iterator entries;
    private GitTreeEntry current;
    private final TreeNode2 table;
    private String path;

    /**
     * Set by prepare and cleared by setPath or advance; while set, getEntry returns the table and
     * getName returns the empty string.
     */
    private boolean resetPending;

    public static Element forRepository(GitSvnRepository repository) {
        return new TreePropertyCursor(repository, (CommitHash) null);
    }

    public TreePropertyCursor(GitSvnRepository repository, CommitHash tree) {
        this.repository = repository;
        this.tree = tree;
        table = new TreeNode2();
        table.setCommit(tree);
        // A null tree gives an empty table. A loaded table is sorted with GitTreeEntry.COMPARATOR,
        // while open later re-sorts with TreeMerger.NAME_ORDER.
        if (tree != null) {
            table.readTree(repository, tree, false);
            finish();
        }
        table.setName("");
        entries = table.iterator();
        current = table;
        resetPending = false;
    }

    @Override
    public void prepare() {
        resetPending = true;
        current = table;
    }

    @Override
    public void reset() {
    }

    @Override
    public void open() {
        table.sort(TreeMerger.NAME_ORDER);
        entries = table.iterator();
        if (resetPending) {
            current = table;
        }
        path = null;
    }

    @Override
    public void close() {
    }

    @Override
    public void advance() {
        resetPending = false;
        // Past the last entry current becomes NULL_NODE; path is cleared so getEntry returns
        // current instead of doing a name lookup.
        current = entries.hasNext() ? (GitTreeEntry) entries.next() : GitTreeEntry.NULL_NODE;
        path = null;
    }

    @Override
    @NotNull
    public Element getNext() {
        // Only TREE entries yield a cursor over their commit; any other entry, including
        // NULL_NODE, yields an empty cursor.
        GitTreeEntry node = getEntry();
        if (node.getStatus() != EntryType.TREE) {
            return emptyCursor();
        } else {
            return new TreePropertyCursor(repository, node.getCommit());
        }
    }

    @NotNull
    public Element emptyCursor() {
        return new TreePropertyCursor(repository, (CommitHash) null);
    }

    @Override
    public void setPath(String path) {
        this.path = path;
        resetPending = false;
    }

    @Override
    public String getName() {
        if (resetPending) {
            return "";
        }
        return path;
    }

    @Override
    public void setEntry(GitTreeEntry node) {
        // With a path, the named child is replaced; with no path, the table takes over node's
        // children and name. In both cases open then re-sorts the table and restarts iteration.
        if (resetPending) {
            if (path != null) {
                table.removeByName(path);
                if (node != GitTreeEntry.NULL_NODE) {
                    table.removeByName(node.getName());
                    table.addEntry(node);
                }
                current = node;
            } else {
                Map map = table.getChildren();
                map.clear();
                map.putAll(node.getChildren());
                table.setName(node.getName());
            }
            open();
        } else {
            // Removing by both path and node's name leaves one entry: with path a and a node named
            // b, a and any existing b are removed, then the node is added.
            table.removeByName(path);
            if (node != GitTreeEntry.NULL_NODE) {
                table.removeByName(node.getName());
                table.addEntry(node);
            }
            current = node;
        }
    }

    @Override
    public void clearState() {
        // Requires a path; a new Item2 with that name is added to the table.
        Diagnostics.requireNotNull(path);
        table.addEntry(new Item2(path, false));
    }

    @Override
    public void setProperty(String name, SVNPropertyValue value) {
        // ignored
    }

    @Override
    @NotNull
    public GitTreeEntry getEntry() {
        if (resetPending) {
            return table;
        } else if (path == null) {
            return current;
        } else {
            // A missing name yields NULL_NODE, and the lookup result also becomes current.
            current = table.findEntry(path);
            if (current == null) {
                current = GitTreeEntry.NULL_NODE;
            }
            return current;
        }
    }

    /**
     * Returns null when the table is empty; otherwise the collected table is written
     * as a new tree.
     */
    @Override
    public CommitHash getObjectId() {
        if (table.isEmpty()) {
            return null;
        } else {
            return table.writeTree(repository, true, false);
        }
    }

    @Override
    public void finish() {
        table.sort(GitTreeEntry.COMPARATOR);
    }

    @Override
    @NotNull
    public Element getNullElement() {
        // Reloads from the original tree, so edits made through this cursor are not visible in the
        // new one.
        return new TreePropertyCursor(repository, tree);
    }

    @Override
    public Attributes2 getAttributes() {
        CommitHash hash = getEntry().getCommit();
        // Fails through requireNotNull when the current entry has no commit.
        return Attributes2.ofRevision(repository, Diagnostics.requireNotNull(hash));
    }
}
