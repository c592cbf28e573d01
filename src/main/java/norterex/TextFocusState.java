/*
 * Remembers a Text widget's char count and selection, attaching itself to the widget so that
 * TextFieldSupport can save it.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Text;

public final class TextFocusState {
    private final Text text;
    private int charCount;
    private Point selection;

    public TextFocusState(Text text) {
        this.text = text;
        text.setData("focusLost.lastState", this);
    }

    public void saveState() {
        this.charCount = this.text.getCharCount();
        this.selection = text.getSelection();
    }

    public void restoreState() {
        // Restores only when a state was saved and the char count still matches, so text whose
        // length has changed since gets nothing.
        if (this.selection != null && this.text.getCharCount() == this.charCount) {
            this.text.setSelection(this.selection);
        }
    }
}
