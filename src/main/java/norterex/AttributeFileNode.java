/*
 * Sets, replaces or removes one attribute for one path across attribute files. acceptsPattern runs
 * over the entries of each accepted section. It picks the entry that will hold the path's own
 * rule, remembers the first entry that carries the attribute's name with a different kind, and
 * edits conflicting entries at once. leaveChildren then applies the result: it rewrites or drops
 * the remembered token, removes an entry left empty, or adds the attribute to the own rule. When
 * needed it creates a file at basePath and inserts a new rule there. The fields are never reset,
 * so their state carries from one call to the next.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.eclipse.jgit.util.CompareUtils;

public class AttributeFileNode extends GlobFilter {

    private final String dirPath;

    private final Option attribute;

    private String resolvedPath;

    private String path;

    /**
     * Either an existing negated entry that matches the path, or a new rule for the escaped path
     * (then createdNode is true).
     */
    private IgnoreEntry ownNode;

    private IgnoreEntry matchedNode;

    private boolean emptied;

    private Section parentEntry;

    private int matchIndex;

    private boolean createdNode;

    private boolean matched;

    private boolean conflicted;

    private boolean writable;

    public static AttributeFileNode create(String path, Option attribute) {
        return create(path, attribute, true);
    }

    public static AttributeFileNode create(String path, Option attribute, boolean writable) {
        return new AttributeFileNode(path, attribute, writable);
    }

    /**
     * The parent path goes to the superclass as basePath and the last segment to dirPath; path
     * starts as the full path and is made relative to a section by resolveValue.
     */
    private AttributeFileNode(String path, Option attribute, boolean writable) {
        super(PathUtils3.getParentPath(path));
        this.attribute = attribute;
        this.dirPath = PathUtils3.getLastSegment(path);
        this.path = path;
        this.resolvedPath = basePath;
        this.ownNode = null;
        this.createdNode = false;
        this.matched = false;
        this.matchedNode = null;
        this.emptied = false;
        this.conflicted = false;
        this.matchIndex = -1;
        this.writable = writable;
    }

    @Override
    public boolean accepts(Section section) {
        return PathUtils3.matchesSegments(basePath, section.getName(), false);
    }

    @Override
    public boolean acceptsPattern(Section section, IgnoreFileBase node) {
        PathPattern2 pattern = node.getPattern();
        if (pattern == null) {
            return true;
        }
        if (pattern.isWildcardPattern()) {
            return true;
        }
        if (pattern.matches(path)) {
            boolean negated = pattern.isNegated();
            if (ownNode == null) {
                if (negated) {
                    ownNode = (IgnoreEntry) node;
                } else {
                    ownNode = new IgnoreEntry(new PathPattern2(escapeGlob(path), false, false, false));
                    createdNode = true;
                }
            }
            IgnoreEntry entry = (IgnoreEntry) node;
            List tokens = entry.getTokens();
            for (int i = 0; i < tokens.size(); i++) {
                Option option = (Option) tokens.get(i);
                if (!attribute.getName().equals(option.getName())) {
                    continue;
                }
                matched = true;
                if (matchedNode == null) {
                    if (CompareUtils.areEqual(attribute.getKind(), option.getKind())) {
                        return false;
                    } else if (negated) {
                        matchedNode = entry;
                        parentEntry = section;
                        matchIndex = i;
                        return true;
                    } else {
                        ownNode.getTokens().add(attribute);
                        ownNode.refresh();
                        return false;
                    }
                } else {
                    conflicted = true;
                    if (CompareUtils.areEqual(option.getKind(), attribute.getKind())) {
                        matchedNode.getTokens().remove(matchIndex);
                        if (matchedNode.getTokens().size() == 0) {
                            emptied = true;
                        }
                    } else {
                        matchedNode.getTokens().set(matchIndex, attribute);
                    }
                    matchedNode.refresh();
                    return false;
                }
            }
            // True while no name match has been seen, or while a matched entry is being held.
            return !matched || (matchedNode != null);
        } else {
            return !matched || (matchedNode != null);
        }
    }

    @Override
    public void enterTree(Section section) {
        resolveValue(section);
    }

    @Override
    public void leaveTree(Section section) {
    }

    @Override
    public void enterChildren(AttributeSource source) {
    }

    @Override
    public void leaveChildren(AttributeSource source) {
        // A conflicted update was already written in acceptsPattern, so only an unconflicted match
        // is edited here: a null kind removes the token, any other kind replaces it.
        if (matchedNode != null && !conflicted) {
            if (attribute.getKind() == null) {
                matchedNode.getTokens().remove(matchIndex);
                matchedNode.refresh();
                emptied = matchedNode.getTokens().size() == 0;
            } else {
                matchedNode.getTokens().set(matchIndex, attribute);
                matchedNode.refresh();
            }
        }
        if (emptied) {
            parentEntry.getEntries().remove(matchedNode);
            if (parentEntry instanceof GitAttributesFile) {
                ((GitAttributesFile) parentEntry).removeRules(Collections.singletonList(matchedNode));
            }
        }
        // A reused existing entry is already in its file, so the attribute is only added and
        // nothing is inserted.
        if (ownNode != null && !createdNode) {
            if (!matched && attribute.getKind() != null) {
                ownNode.getTokens().add(attribute);
                ownNode.refresh();
            }
            return;
        }
        // A created or missing own rule goes into the file at basePath, which is created empty if
        // absent; resolveValue recomputes path for that file before any new pattern is built.
        Section section = source.findFile(basePath);
        if (section == null) {
            section = new GitAttributesFile("");
            source.addFile(section);
        }
        resolveValue(section);
        if (ownNode == null) {
            if (attribute.getKind() == null) {
                return;
            }
            PathPattern2 pattern = new PathPattern2(escapeGlob(path), false, false, false);
            ownNode = new IgnoreEntry(pattern);
            ownNode.getTokens().add(attribute);
            ownNode.refresh();
        } else {
            if (!matched && attribute.getKind() != null) {
                ownNode.getTokens().add(attribute);
                ownNode.refresh();
            }
        }
        // An own rule with no tokens is never inserted, for example a created rule whose first
        // matching entry already had the same kind. Otherwise the rule goes at the index from
        // lastMatchIndex, and a GitAttributesFile also gets the entry before it, or null at index
        // 0.
        if (ownNode.getTokens().size() > 0) {
            List list = section.getEntries();
            int index = lastMatchIndex(list, ownNode, true);
            IgnoreFileBase previous = index == 0 ? null : (IgnoreFileBase) list.get(index - 1);
            list.add(index, ownNode);
            if (section instanceof GitAttributesFile) {
                ((GitAttributesFile) section).insertRule(index, ownNode, previous);
            }
        }
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

    @Override
    public String getPath() {
        return path;
    }

    /**
     * resolvedPath is basePath relative to the section; when that gives null but the names are
     * equal it becomes the empty string, and any other null fails requireNotNull.
     */
    private void resolveValue(Section section) {
        resolvedPath = PathUtils3.tryRelativize(section.getName(), basePath);
        if (resolvedPath == null && basePath.equals(section.getName())) {
            resolvedPath = "";
        }
        Diagnostics.requireNotNull(resolvedPath);
        path = PathUtils3.joinPaths(resolvedPath, dirPath);
    }
}
