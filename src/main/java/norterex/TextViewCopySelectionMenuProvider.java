/*
 * Supplies the copy menu item's text from a TextView's current selection, read each time the menu
 * items are created.
 */
package norterex;

import org.eclipse.swt.widgets.Display;

/**
 * Context menu item set for text panes.
 */
final class TextViewCopySelectionMenuProvider extends CopySelectionMenuProvider {

    final TextView view;

    TextViewCopySelectionMenuProvider(Display display, TextView view) {
        super(display);
        this.view = view;
    }

    @Override
    protected String selectionText() {
        return view.getSelectionText();
    }
}
