/*
 * Glob-rule walker that gathers the names ignored in the directory basePath. For each section at
 * or below basePath, it looks at rules that are basename-only or whose parent pattern matches the
 * current relative path. The first rule met for a name decides: a non-negated one adds the name,
 * while a negated one only marks it as seen, so later rules for that name are skipped.
 * ".gitignore" is never collected. joinUntrackedNames returns the collected names in reverse
 * order, one per line.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IgnoreState extends GlobFilter
{
    /**
     * Names from non-negated first rules, in the order they were collected.
     */
    private final List untrackedNames;
    /**
     * Every name already decided, negated or not.
     */
    private final Set seenNames;
    private String searchPath;

    public static IgnoreState create(final String s) {
        return new IgnoreState(s);
    }

    private IgnoreState(final String s) {
        super(s);
        this.untrackedNames = new ArrayList();
        this.seenNames = new HashSet();
        this.searchPath = s;
    }

    @Override
    public boolean accepts(final Section section) {
        return PathUtils3.isAncestor(this.basePath, section.getName(), false);
    }

    @Override
    public boolean acceptsPattern(final Section section, final IgnoreFileBase ignoreFileBase) {
        final PathPattern2 pattern = ignoreFileBase.getPattern();
        if (pattern == null) {
            return true;
        }
        // Basename-only rules apply at any depth; other rules count only when their parent pattern
        // matches the current relative path.
        if (pattern.isBasenameOnly() || pattern.matchesParent(this.searchPath)) {
            final String name = pattern.getName();
            if (name.equals(".gitignore")) {
                return true;
            }
            if (this.seenNames.contains(name)) {
                return true;
            }
            this.seenNames.add(name);
            if (!pattern.isNegated() && !this.untrackedNames.contains(name)) {
                this.untrackedNames.add(name);
            }
        }
        return true;
    }

    /**
     * Re-bases searchPath on each tree: basePath itself maps to "", and a section that neither
     * matches nor lies below basePath fails requireNotNull.
     */
    @Override
    public void enterTree(final Section section) {
        this.searchPath = PathUtils3.tryRelativize(section.getName(), this.basePath);
        if (this.searchPath == null && this.basePath.equals(section.getName())) {
            this.searchPath = "";
        }
        Diagnostics.requireNotNull((Object)this.searchPath);
    }

    @Override
    public void leaveTree(final Section section) {
    }

    @Override
    public void enterChildren(final AttributeSource attributeSource) {
    }

    @Override
    public void leaveChildren(final AttributeSource attributeSource) {
    }

    @Override
    @Nullable
    public String getPath() {
        return null;
    }

    @Override
    public String toString() {
        return this.joinUntrackedNames();
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

    /**
     * Example: names collected as "a" then "b" give "b\na\n", and an empty list gives "".
     */
    @NotNull
    public String joinUntrackedNames() {
        final StringBuilder sb = new StringBuilder();
        for (int i = this.untrackedNames.size() - 1; i >= 0; --i) {
            sb.append((String)this.untrackedNames.get(i));
            sb.append('\n');
        }
        final String string = sb.toString();
        if (string == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return string;
    }
}
