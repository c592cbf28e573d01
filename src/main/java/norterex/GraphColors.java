/*
 * Supplies colours and dot shapes for graph rendering. init resolves six theme colours for ref
 * kinds and the head arrow; colorFor and defaultColor return null until init has run. Dot shapes
 * come from the phase of a revision's log entry.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

final class GraphColors implements ColorProvider3, GraphColorSource {

    private Color tagLocalColor;
    private Color tagGlobalColor;
    private Color bookmarkColor;
    private Color branchColor;
    private Color closedBranchColor;
    private Color headArrowColor;

    public GraphColors() {}

    @Override
    public void init(Display display) {
        branchColor = ThemeHelper.requireThemeColor("graph.hg.branch", display);
        closedBranchColor = ThemeHelper.requireThemeColor("graph.hg.branch.closed", display);
        tagLocalColor = ThemeHelper.requireThemeColor("graph.hg.tag.local", display);
        tagGlobalColor = ThemeHelper.requireThemeColor("graph.hg.tag.global", display);
        bookmarkColor = ThemeHelper.requireThemeColor("graph.hg.bookmark", display);
        headArrowColor = ThemeHelper.requireThemeColor("graph.headarrow", display);
    }

    @Override
    public void dispose() {
    }

    @Override
    public Color colorFor(ColorSource node) {
        // The node must be a RefListItem, or this cast throws.
        RefType refType = ((RefListItem) node).getKind();
        if (refType == RefType.tag_local)
            return tagLocalColor;

        if (refType == RefType.tag_global)
            return tagGlobalColor;

        if (refType == RefType.bookmark)
            return bookmarkColor;

        if (refType == RefType.branch_closed)
            return closedBranchColor;

        // Only branch and head refs fall through to here and share the branch colour; any other
        // kind fails the check.
        Assertions.check(refType == RefType.branch || refType == RefType.head);
        return branchColor;
    }

    @Override
    public Color defaultColor() {
        return headArrowColor;
    }

    @NotNull
    public DotStyle colorForRevision(@NotNull GraphRevision node) {
        LogEntry commit = node.getLogEntry();
        if (commit == null) {
            return DotStyle.CIRCLE;
        }

        FileChanges changes = commit.getFileChanges();
        // DRAFT gives a square and SECRET a diamond; missing ref info or any other phase gives a
        // circle.
        if (changes == FileChanges.DRAFT) {
            return DotStyle.SQUARE;
        }

        return changes == FileChanges.SECRET ? DotStyle.DIAMOND : DotStyle.CIRCLE;
    }

    @NotNull
    @Override
    public DotStyle createRenderer(@NotNull RowKey node) {
        // The row key must be a GraphRevision, or this cast throws.
        return colorForRevision((GraphRevision) node);
    }
}
