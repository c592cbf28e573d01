/*
 * Column provider that passes ref pair and comment lookups for a row on to the two sources given
 * at construction. It sizes its column from the attached control.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RefsCommentProvider implements ColumnProvider
{
    /**
     * Must be set before getWidth or computeWidth is called, because both dereference it.
     */
    Control control;

    private final RefPairSource refPairSource;
    private final CommentProvider commentSource;

    public RefsCommentProvider(RefPairSource refPairSource, CommentProvider commentSource)
    {
        this.refPairSource = refPairSource;
        this.commentSource = commentSource;
    }

    @Override
    public int getWidth()
    {
        return computeWidth();
    }

    @Override
    public int computeWidth()
    {
        // The width is the larger of maxRefsLength scaled by the DPI factor and a quarter of the
        // control width; for example, 150 against a control 1000 wide gives 250.
        final int graphWidth = Math.max(
            GraphLayout.maxRefsLength * DpiUtil.getDpiFactor(control),
            this.control.getSize().x / 4);

        return graphWidth;
    }

    @NotNull
    public List getRefPairs(@NotNull AbstractCommitNode gl)
    {
        return this.refPairSource.createRefPairs(gl);
    }

    @Nullable
    public ChangeHandler getComment(@NotNull AbstractCommitNode node)
    {
        return this.commentSource.getComment(node);
    }

    @Override
    @Nullable
    public ChangeHandler getComment(@NotNull RowKey n)
    {
        return getComment((AbstractCommitNode) n);
    }

    @Override
    @NotNull
    public List getRefPairs(@NotNull RowKey n)
    {
        return getRefPairs((AbstractCommitNode) n);
    }
}
