/*
 * Glob-rule walker that strips rules from every section it visits. When a rule's pattern has a
 * matchable parent path that PathUtils3.isAncestor, after normalization, relates to the current
 * search path, the rule is collected. On leaving each tree, the collected rules are removed from
 * that section's entries and, for GitAttributesFile sections, from its rule list. searchPath is
 * reset in enterTree to the section name relative to basePath, or "" when they are equal. Every
 * section and every rule is kept in the walk itself.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class IgnoreRemoval extends GlobFilter
{
    /**
     * Rules collected in the current tree; leaveTree clears the list, so nothing carries over into
     * the next tree.
     */
    private final List matchedEntries = new ArrayList();
    private String searchPath;

    public static IgnoreRemoval create(final String basePath) {
        return new IgnoreRemoval(basePath);
    }

    private IgnoreRemoval(final String basePath) {
        super(basePath);
        this.searchPath = basePath;
    }

    @Override
    public boolean accepts(final Section section) {
        return true;
    }

    @Override
    public boolean acceptsPattern(final Section section, final IgnoreFileBase entry) {
        final PathPattern2 pattern = entry.getPattern();
        if (pattern == null) {
            return true;
        }
        try {
            // Rules without a matchable parent, such as basename-only ones, are never collected. A
            // parse failure leaves the rule in place.
            if (pattern.isParentMatchable() && PathUtils3.isAncestor(this.normalizeText(pattern.getParentPath()), this.searchPath, false)) {
                this.matchedEntries.add(entry);
            }
        }
        catch (CommitParseException ex) {}
        return true;
    }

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
        section.getEntries().removeAll(this.matchedEntries);
        if (section instanceof GitAttributesFile) {
            ((GitAttributesFile)section).removeRules(this.matchedEntries);
        }
        this.matchedEntries.clear();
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
}
