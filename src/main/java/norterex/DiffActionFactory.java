/*
 * Adds a menu action that applies the block at a line of one diff side to its linked block on the
 * other side: left to right for next, right to left otherwise.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class DiffActionFactory {
    public static void addNavigationAction(@Nullable String navigationText, int lineIndex, MenuBuilder builder, AbstractPanel diffPanel, boolean isNext) {
        if (navigationText == null) {
            return;
        }

        AbstractHistoryPanel source;
        AbstractHistoryPanel target;
        if (isNext) {
            source = diffPanel.getLeftEditor();
            target = diffPanel.getRightEditor();
        } else {
            source = diffPanel.getRightEditor();
            target = diffPanel.getLeftEditor();
        }

        // Adds nothing when any of these target-pane checks fails.
        if (!target.layoutChildren() || target.getDetails() == SelectionMode.NONE || !target.isEditable() || !target.isVisible()) {
            return;
        }

        LinkedBlock sourceLine = (LinkedBlock)source.getItemAt(lineIndex);
        LinkedBlock targetLine = sourceLine != null ? sourceLine.getLinked() : null;

        UiAction action = new NavigationAction(navigationText, isNext, diffPanel, sourceLine, targetLine);
        // A line with no linked block still gets a menu entry, shown disabled, so the menu layout
        // does not change.
        if (targetLine == null) {
            action.setEnabledByUser(false);
        }

        builder.addNonDefault(action);
    }
}
