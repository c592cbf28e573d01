/*
 * Fills a popup menu for the owner's text only when the owner has line decorators. Each decorator
 * adds items for the clicked line and character. When nothing is selected, the caret moves to the
 * click point. The line annotator, if any, then adds its own items.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

class ContextMenuHandler implements PopupMenuShower {
    final TextEditorPane owner;

    ContextMenuHandler(TextEditorPane owner) {
        this.owner = owner;
    }

    @Override
    public void showAt(@NotNull Menu popup, Point point) {
        if (popup == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (!this.owner.lineDecorators.isEmpty()) {
            if (point == null) {
                // With no point given, the current cursor location is mapped from display
                // coordinates into the styled text's coordinates.
                Display display = this.owner.getDisplay();
                point = display.map((Control)null, this.owner.styledText, display.getCursorLocation());
            }

            MenuBuilder menuBuilder = new MenuBuilder(false, popup);
            int caretLine = this.owner.styledText.getLineIndex(point.y);
            Integer caretCharacter = this.owner.getOffsetAtPoint(point);

            for (LineDecorator decorator : (List<LineDecorator>) this.owner.lineDecorators) {
                decorator.createMenuItems(caretLine, caretCharacter, popup, menuBuilder);
            }

            // A failure while moving the caret is ignored, so the menu is still built.
            try {
                if (this.owner.styledText.getSelectionCount() == 0) {
                    this.owner.styledText.setCaretOffset(FontMetricsUtil.offsetAt(this.owner.styledText, point));
                }
            } catch (Exception ignored) {
            }

            if (this.owner.lineAnnotator != null) {
                this.owner.lineAnnotator.addMenuItems(popup, point, menuBuilder);
            }

            // getMenu is only asked for when the builder gathered at least one item.
            if (!menuBuilder.isEmpty()) {
                menuBuilder.getMenu();
            }
        }
    }

    @Override
    public void releaseMenu(@NotNull Menu menu) {
        if (menu == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
    }
}
