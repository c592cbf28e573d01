/*
 * Handles key events from the search text field, installed by SearchBox.attachKeyHandler. A
 * traversal with detail 2 clears the text and moves focus to the target control. The other listed
 * traversal details move focus without clearing. Plain up and down arrows are blocked on key down
 * and key up, and as traversals they also move focus.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class SearchKeyListener implements Listener {
    final Control control;
    final SearchBox searchBox;

    SearchKeyListener(SearchBox box, Control control) {
        this.searchBox = box;
        this.control = control;
    }

    public void handleEvent(Event event) {
        switch (event.type) {
            case SWT.Traverse:
                if (event.detail == 2) {
                    searchBox.setText((String) null);
                    control.setFocus();
                    // Setting doit to false cancels the default traversal, so focus stays where it
                    // was just set.
                    event.doit = false;
                } else if (this.isSpecialKey(event)) {
                    control.setFocus();
                    event.doit = false;
                }
                break;
            case SWT.KeyDown:
            case SWT.KeyUp:
                // Keeps the text field from handling plain arrows itself.
                if (searchBox.isDownKey(event) || searchBox.isUpKey((event))) {
                    event.doit = false;
                }
                break;
        }
    }

    /**
     * Details 4, 8, 16, 256 and 512 always count; 32 and 64 count only for an unmodified up or
     * down arrow.
     */
    private boolean isSpecialKey(Event event) {
        switch (event.detail) {
            case 4:
            case 8:
            case 16:
            case 256:
            case 512:
                return true;
            case 32:
                return searchBox.isUpKey(event);
            case 64:
                return searchBox.isDownKey(event);
            default:
                return false;
        }
    }
}
