/*
 * Toolbar action that moves an AbstractPanel to the next or previous change. The two factories fix
 * the direction, icon and tooltip. executeAction asks the panel to navigate and focus in that
 * direction. When the panel reports no move, it shows a "No more change." tooltip on the matching
 * side and beeps.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class NavigateChangeAction extends UiAction
{
    private final AbstractPanel viewer;
    /**
     * True moves to the next change and false to the previous one. The same flag tells the tooltip
     * which side to appear on.
     */
    private final boolean forward;

    public static NavigateChangeAction createPrevious(@NotNull final AbstractPanel r)
    {
        return new NavigateChangeAction(r, false, CompareIcons.getPreviousIcon(), "Go to previous change.");
    }

    public static NavigateChangeAction createNext(@NotNull final AbstractPanel r)
    {
        return new NavigateChangeAction(r, true, CompareIcons.getNextIcon(), "Go to next change.");
    }

    private NavigateChangeAction(@NotNull final AbstractPanel viewer,
                                 final boolean forward,
                                 @Nullable final Image image,
                                 @Nullable final String label)
    {
        this.viewer = viewer;
        this.forward = forward;
        this.setIcon(image);
        this.setToolTip(label);
    }

    @Override
    public void executeAction()
    {
        // A true result means the panel moved, so there is nothing left to report.
        if (this.viewer.navigateAndFocus(this.forward))
        {
            return;
        }

        // else move failed
        this.viewer.showTooltip(this.forward, "No more change.");
        UiThread.beep();
    }
}
