/*
 * Removes accepted attribute names from entries whose patterns cover one named path, and drops
 * entries left with no names. The name's parent goes to the GlobFilter constructor and its last
 * segment is kept as pattern. enterTree recomputes the current directory, acceptsPattern strips
 * accepted tokens and records them in matchedByPath, and leaveTree deletes emptied entries from
 * the section, so enterTree must run before a section's patterns are offered and leaveTree after
 * them.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public abstract class PathFilter3 extends GlobFilter {
    private final boolean ignoreCase;
    private final String pattern;
    /**
     * Holds entries emptied within the current section; enterTree clears it, so it never spans
     * sections.
     */
    private final List matchedPaths;
    /**
     * Maps each pattern's parent path, as written, to the names removed under it; unlike
     * matchedPaths, it accumulates across sections.
     */
    private final Map matchedByPath;
    private String currentName;
    private String currentDir;

    public abstract boolean accepts(String name, boolean isDir);

    public static PathFilter3 create(String name, @Nullable Collection set, boolean ignoreCase) {
        return new SetPathFilter(name, ignoreCase, set);
    }

    public PathFilter3(String name, boolean ignoreCase) {
        super(PathUtils3.getParentPath(name));
        this.ignoreCase = ignoreCase;
        this.pattern = PathUtils3.getLastSegment(name);
        this.currentName = name;
        this.currentName = this.basePath;
        this.matchedPaths = new ArrayList();
        this.matchedByPath = new HashMap();
    }

    @Override
    public final boolean accepts(Section file) {
        String name = file.getName();
        return PathUtils3.isAncestor(this.basePath, name, false);
    }

    @Override
    public final boolean acceptsPattern(Section file, IgnoreFileBase pattern) {
        PathPattern2 glob = pattern.getPattern();
        // Patterns without a parsed glob, and negated patterns, are left untouched; the method
        // returns true in every case.
        if (glob == null) {
            return true;
        } else if (glob.isNegated()) {
            return true;
        } else {
            String globPath = glob.getParentPath();

            boolean under;
            try {
                // A case-sensitive filter lets the glob match currentDir against its parent; a
                // case-insensitive one compares the normalized parent path with currentDir through
                // isAncestor.
                if (!this.ignoreCase) {
                    under = glob.isParentMatchable() && glob.matchesParent(this.currentDir);
                } else {
                    under = glob.isParentMatchable() && PathUtils3.isAncestor(this.normalizeText(globPath), this.currentDir, false);
                }
            } catch (CommitParseException e) {
                return true;
            }

            if (under) {
                // The cast requires that every pattern reaching this point is an IgnoreEntry.
                List tokens = ((IgnoreEntry) pattern).getTokens();
                List filteredTokens = (List) this.matchedByPath.get(globPath);
                if (filteredTokens == null) {
                    filteredTokens = new ArrayList();
                    this.matchedByPath.put(globPath, filteredTokens);
                }

                boolean modified = false;
                Iterator it = tokens.iterator();

                while (it.hasNext()) {
                    String name = ((Option) it.next()).getName();
                    // Accepted tokens are removed through the iterator, which edits the entry's
                    // own list; with the set {text}, tokens text and eol lose text and keep eol.
                    boolean accepts = this.accepts(name, glob.isDirectoryOnly());
                    if (accepts) {
                        modified = true;
                        it.remove();
                    }

                    if (accepts) {
                        filteredTokens.add(name);
                    }
                }

                if (modified) {
                    // An entry with tokens left is rewritten by refresh; an entry with none is
                    // queued and removed from the section in leaveTree.
                    if (tokens.size() > 0) {
                        pattern.refresh();
                    } else {
                        this.matchedPaths.add(pattern);
                    }
                }
            }

            return true;
        }
    }

    @Override
    public final void enterTree(Section file) {
        this.matchedPaths.clear();
        this.updateCurrent(file);
    }

    @Override
    public final void leaveTree(Section file) {
        List entries = file.getEntries();
        entries.removeAll(this.matchedPaths);
        // For a GitAttributesFile, the same queued entries are also passed to removeRules.
        if (file instanceof GitAttributesFile) {
            ((GitAttributesFile) file).removeRules(this.matchedPaths);
        }

    }

    @Override
    public final void enterChildren(AttributeSource tree) {
    }

    @Override
    public final void leaveChildren(AttributeSource tree) {
    }

    @Override
    public String getPath() {
        return null;
    }

    public Map getMatchedByPath() {
        return this.matchedByPath;
    }

    private void updateCurrent(Section entry) {
        this.currentName = PathUtils3.tryRelativize(entry.getName(), this.basePath);
        // A null result for the base section itself becomes the empty string; any other null fails
        // requireNotNull.
        if (this.currentName == null && this.basePath.equals(entry.getName())) {
            this.currentName = "";
        }

        Diagnostics.requireNotNull(this.currentName);
        // currentDir is the current name joined with the filtered path's last segment, and it is
        // the value that globs are tested against.
        this.currentDir = PathUtils3.joinPaths(this.currentName, this.pattern);
    }
}
