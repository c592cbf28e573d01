/*
 * Turns caret-related events from the owner's styled text into line, column and offset
 * notifications for the owner's caret listeners. Event type 3011 also queues owner.refreshAllLines
 * on the UI thread through asyncExecUnless.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class CaretMoveListener implements Listener {
    final TextEditorPane owner;

    CaretMoveListener(TextEditorPane owner) {
        this.owner = owner;
    }

    @Override
    public void handleEvent(Event event) {
        if (event.type == 3011) {
            this.notifyCaretMoved();
            UiThread.asyncExecUnless(() -> {
                this.owner.refreshAllLines();
            }, this.owner);
        } else if (event.type == 15) {
            this.notifyCaretMoved();
        }

    }

    private void notifyCaretMoved() {
        int caret = this.owner.styledText.getCaretOffset();
        int line = this.owner.styledText.getLineAtOffset(caret);
        // The column is the caret offset minus the start offset of its line; a caret at 25 on a
        // line starting at 20 gives column 5.
        int column = caret - this.owner.styledText.getOffsetAtLine(line);

        for (CaretListener listener : (List<CaretListener>) this.owner.selectionListeners) {
            listener.caretMoved(line, column, caret);
        }

    }
}
