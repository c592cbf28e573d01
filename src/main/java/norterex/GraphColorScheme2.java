/*
 * Supplies theme colours for ref labels and the dot style for graph nodes. init must run before
 * colorFor or defaultColor, because those return the fields it fills, and the fields are null
 * until then.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public final class GraphColorScheme2 implements ColorProvider3, GraphColorSource
{
    private Color tagColor;
    private Color localBranchColor;
    private Color remoteBranchColor;
    private Color otherBranchColor;
    private Color headArrowColor;

    @Override
    public void init(Display display)
    {
        this.tagColor = ThemeHelper.requireThemeColor("graph.tag", display);
        this.localBranchColor = ThemeHelper.requireThemeColor("graph.branch.local", display);
        this.remoteBranchColor = ThemeHelper.requireThemeColor("graph.branch.remote", display);
        this.otherBranchColor = ThemeHelper.requireThemeColor("graph.branch.other", display);
        this.headArrowColor = ThemeHelper.requireThemeColor("graph.headarrow", display);
    }

    @Override
    public void dispose()
    {
    }

    @Override
    public Color colorFor(ColorSource gp)
    {
        // The checks run in a fixed order and the first true one wins, so an item that is both
        // important and mergeable gets the tag colour. The argument must be a BranchListItem, or
        // the cast throws ClassCastException.
        BranchListItem ref = (BranchListItem)gp;
        if (ref.isImportant())
        {
            return this.tagColor;
        }
        if (ref.isMergeable())
        {
            return this.remoteBranchColor;
        }
        if (ref.isHeadOnly())
        {
            return this.localBranchColor;
        }
        return this.otherBranchColor;
    }

    @Override
    public Color defaultColor()
    {
        return headArrowColor;
    }

    /**
     * Every node is drawn as a circle.
     */
    @NotNull
    public DotStyle getStyle(@NotNull AbstractCommitNode node)
    {
        return DotStyle.CIRCLE;
    }

    @Override
    @NotNull
    public DotStyle createRenderer(@NotNull RowKey n)
    {
        return getStyle((AbstractCommitNode)n);
    }
}
