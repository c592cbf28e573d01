/*
 * Collects, into a set, path names taken from patterns that are not negated, are parent-matchable
 * and are not basename-only, relativized against the collector's current base. Each enterTree call
 * rebases that base against the entered section, so sections must be entered in order before their
 * patterns reach acceptsPattern. acceptsPattern returns true for every pattern; its only effect is
 * adding to the collected set, optionally limited by the attribute names in filterSet.
 */
package norterex;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class DirectoryCollector extends GlobFilter {
    private final Set collected;
    private final boolean onlyDirs;
    private final Collection filterSet;
    private final boolean negated;
    private String pattern;

    public DirectoryCollector(String pattern, boolean onlyDirs, Collection set, boolean negated) {
        super(pattern);
        this.onlyDirs = onlyDirs;
        this.filterSet = set;
        this.negated = negated;
        this.collected = new HashSet();
        this.pattern = pattern;
    }

    @Override
    public boolean accepts(Section file) {
        return PathUtils3.isAncestor(this.pattern, file.getName(), false);
    }

    @Override
    public boolean acceptsPattern(Section file, IgnoreFileBase pattern) {
        PathPattern2 glob = pattern.getPattern();
        if (glob != null && glob.isParentMatchable() && !glob.isBasenameOnly() && !glob.isNegated()) {
            String path;
            try {
                path = this.normalizeText(glob.getParentPath());
            } catch (CommitParseException e) {
                return true;
            }

            if (!PathUtils3.isAncestor(path, this.pattern, false)) {
                return true;
            } else {
                // With onlyDirs the normalized parent path itself is recorded; otherwise the
                // pattern's name is appended, so parent docs and name a.txt give docs/a.txt.
                String entry = this.onlyDirs ? path : path + "/" + glob.getName();
                if (!PathUtils3.isAncestor(entry, this.pattern, true)) {
                    return true;
                } else {
                    String name = PathUtils3.tryRelativize(this.pattern, entry);
                    // An empty relative name is dropped. When a filter set is present, only
                    // IgnoreEntry instances whose tokens pass matchesFilter are collected.
                    if (name.length() > 0 && (this.filterSet == null || pattern instanceof IgnoreEntry && this.matchesFilter((IgnoreEntry) pattern))) {
                        this.collected.add(name);
                    }

                    return true;
                }
            }
        } else {
            return true;
        }
    }

    private boolean matchesFilter(IgnoreEntry entry) {
        Iterator it;
        Option option;
        // In negated mode the result is true when any token name is in filterSet; otherwise it is
        // true when any token name is outside it. With filterSet {text}, tokens text and eol pass
        // in both modes, a lone text token passes only in negated mode, and an entry without
        // tokens never passes.
        if (this.negated) {
            it = entry.getTokens().iterator();

            while (it.hasNext()) {
                option = (Option) it.next();
                if (this.filterSet.contains(option.getName())) {
                    return true;
                }
            }
        } else {
            it = entry.getTokens().iterator();

            while (it.hasNext()) {
                option = (Option) it.next();
                if (!this.filterSet.contains(option.getName())) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void enterTree(Section file) {
        String previous = this.pattern;
        this.pattern = PathUtils3.tryRelativize(file.getName(), previous);
        // When relativizing yields null because the section is the base itself, the base becomes
        // the empty string; any other null fails requireNotNull.
        if (this.pattern == null && previous.equals(file.getName())) {
            this.pattern = "";
        }

        Diagnostics.requireNotNull(this.pattern);
    }

    @Override
    public void leaveTree(Section file) {
    }

    @Override
    public void enterChildren(AttributeSource tree) {
    }

    @Override
    public void leaveChildren(AttributeSource tree) {
    }

    @Override
    @Nullable
    public String getPath() {
        return null;
    }

    public Set getCollected() {
        return this.collected;
    }
}
