/*
 * Glob-rule walker that makes sure a rule for targetName, with negation equal to createIfMissing,
 * applies directly under basePath. While sections are walked, acceptsPattern looks at rules with
 * that name whose parent matches the current relative path and sets needsAdd. It rejects the
 * redundant or contrary ones and remembers the first full-path rule of the other polarity.
 * leaveChildren then removes that remembered rule and, if needsAdd is still set, inserts a new
 * rule into the basePath section, creating the section if needed.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class IgnoreRule2 extends GlobFilter
{
    /**
     * Last path segment that the managed rule matches.
     */
    private final String targetName;
    /**
     * Used as the negation flag of any rule that leaveChildren adds.
     */
    private final boolean createIfMissing;
    /**
     * Starts as the opposite of createIfMissing, so a negated rule is added only when some
     * matching rule triggers it.
     */
    private boolean needsAdd;
    /**
     * First full-path rule with this name whose negation differs from createIfMissing; it is kept
     * during the walk and removed in leaveChildren.
     */
    private GitIgnoreFile foundEntry;
    private boolean matchedFound;
    private Section foundParent;
    /**
     * Path of the current section relative to basePath, or "" for basePath itself.
     */
    private String parentPath;

    public static IgnoreRule2 create(final String s, final String s2, final boolean b) {
        return new IgnoreRule2(s, s2, b);
    }

    private IgnoreRule2(final String s, final String targetName, final boolean createIfMissing) {
        super(s);
        this.targetName = targetName;
        this.createIfMissing = createIfMissing;
        this.needsAdd = !createIfMissing;
        this.foundEntry = null;
    }

    @Override
    public boolean accepts(final Section section) {
        return PathUtils3.isAncestor(this.basePath, section.getName(), false);
    }

    @Override
    public boolean acceptsPattern(final Section foundParent, final IgnoreFileBase ignoreFileBase) {
        final PathPattern2 pattern = ignoreFileBase.getPattern();
        if (pattern == null) {
            return true;
        }
        final boolean parentMismatch;
        try {
            // A rule counts as a match when it is basename-only, or when its parent is matchable
            // and, after normalization, equals the current relative path.
            parentMismatch = !pattern.isBasenameOnly() && (!pattern.isParentMatchable() || !this.normalizeText(pattern.getParentPath()).equals(this.parentPath));
        }
        catch (GitException ex) {
            return true;
        }
        if (pattern.getName().equals(this.targetName) && !parentMismatch) {
            // After a full-path match has been found, each later match is rejected, and needsAdd
            // follows its polarity.
            if (this.foundEntry != null) {
                this.needsAdd = (pattern.isNegated() != this.createIfMissing);
                return false;
            }
            if (!pattern.isBasenameOnly() && pattern.getName().equals(this.targetName)) {
                // Example: with createIfMissing false, a rule "!dir/x" has the other polarity and
                // is kept as foundEntry, with needsAdd true. A plain "dir/x" already gives the
                // wanted result and is rejected, with needsAdd false.
                if (pattern.isNegated() != this.createIfMissing) {
                    this.foundEntry = (GitIgnoreFile)ignoreFileBase;
                    this.foundParent = foundParent;
                    this.needsAdd = !this.createIfMissing;
                    this.matchedFound = true;
                    return true;
                }
                this.needsAdd = false;
                return false;
            }
            else {
                // The name test is always true here, so for a basename-only rule this sets
                // needsAdd to whether its negation differs from createIfMissing.
                this.needsAdd = (!pattern.getName().equals(this.targetName) || this.createIfMissing != pattern.isNegated());
                return false;
            }
        }
        return true;
    }

    @Override
    public void enterTree(final Section section) {
        this.parentPath = this.relativeName(section);
        Diagnostics.requireNotNull((Object)this.parentPath);
    }

    @Override
    public void leaveTree(final Section section) {
    }

    @Override
    public void enterChildren(final AttributeSource attributeSource) {
    }

    /**
     * Runs once the children are done: the remembered rule is dropped first, so the added rule
     * replaces it instead of joining it.
     */
    @Override
    public void leaveChildren(final AttributeSource attributeSource) {
        if (this.matchedFound) {
            this.foundParent.getEntries().remove(this.foundEntry);
            if (this.foundParent instanceof GitAttributesFile) {
                ((GitAttributesFile)this.foundParent).removeRules(Collections.singletonList(this.foundEntry));
            }
        }
        if (!this.needsAdd) {
            return;
        }
        // Falls back to a fresh unnamed section attached to attributeSource when none exists for
        // basePath.
        Section file = attributeSource.findFile(this.basePath);
        if (file == null) {
            file = new NamedTreeEntry("");
            attributeSource.addFile(file);
        }
        this.parentPath = this.relativeName(file);
        // Example: with basePath "src" and a section named "src", the relative path is "", the
        // text is "/target", and the pattern stores name "target" with parent "" and prints as
        // "/target".
        final PathPattern2 pathPattern2 = new PathPattern2(this.escapeGlob(this.parentPath) + "/" + this.targetName, this.createIfMissing, false, false);
        final GitIgnoreFile gitIgnoreFile = new GitIgnoreFile(pathPattern2);
        if (gitIgnoreFile.getPattern() == null) {
            return;
        }
        final List entries = file.getEntries();
        // The rule goes in at the index lastMatchIndex chooses, and the entry just before it is
        // passed along so GitAttributesFile can position its own rule list to match.
        final int lastMatchIndex = this.lastMatchIndex(entries, gitIgnoreFile, false);
        final IgnoreFileBase previousRule = (lastMatchIndex == 0) ? null : (IgnoreFileBase)entries.get(lastMatchIndex - 1);
        entries.add(lastMatchIndex, gitIgnoreFile);
        if (file instanceof GitAttributesFile) {
            ((GitAttributesFile)file).insertRule(lastMatchIndex, gitIgnoreFile, previousRule);
        }
    }

    @Override
    @Nullable
    public String getPath() {
        return null;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

    private String relativeName(final Section section) {
        String s = PathUtils3.tryRelativize(section.getName(), this.basePath);
        if (s == null && this.basePath.equals(section.getName())) {
            s = "";
        }
        return s;
    }
}
