/*
 * Selects text in Text and Combo widgets either entirely or by putting the caret at the end,
 * chosen once by the selectAll setting. A single shared listener, added by installFocusListener
 * for event type 16, saves the widget's TextFocusState before selecting its text.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TextFieldSupport implements Listener {
    private static final Listener instance = new TextFieldSupport();
    /**
     * Read once at class load; getValue gets true as its argument except on Linux.
     */
    private static final boolean selectAll = (new SelectAllProperty()).getValue(!Platform2.isLinux());

    public static void selectAllIfEmpty(Text text) {
        Point selection = text.getSelection();
        // An existing range is kept; only a bare caret leads to selection.
        if (selection.x != selection.y) {
            return;
        }
        selectAll(text);
    }

    public static void selectAll(Text text) {
        // Text widgets whose style has bit 2 set keep their selection.
        if ((text.getStyle() & 2) != 0) {
            return;
        }
        if (selectAll) {
            text.selectAll();
        } else {
            text.setSelection(text.getCharCount());
        }
    }

    public static void selectComboText(Combo combo) {
        int n = combo.getText().length();
        if (Platform2.isWindows() && combo.getSize().x == 0) {
            combo.setSize(Layouts.computeSizeDefault(combo));
        }
        // For the text "abc" this selects 0..3 with selectAll on, and otherwise puts the caret at
        // 3.
        combo.setSelection(new Point(selectAll ? 0 : n, n));
    }

    public static void installFocusListener(Control control) {
        control.addListener(16, instance);
    }


    public static void setTextAndSelect(@Nullable String value, @NotNull Text textEditor) {
        if (value == null) {
            value = "";
        }

        // setText runs only when the value differs; selection is applied either way.
        if (!textEditor.getText().equals(value)) {
            textEditor.setText(value);
        }

        selectAll(textEditor);
    }

    public static void setComboTextAndSelect(@Nullable String value, Combo comboEditor) {
        if (value == null) {
            value = "";
        }

        if (!comboEditor.getText().equals(value)) {
            comboEditor.setText(value);
        }

        selectComboText(comboEditor);
    }

    private final Logger2 selectionLog = LoggerFactory.getLogger("q.text.selection");

    private TextFieldSupport() {
    }

    @Override
    public void handleEvent(Event event) {
        Widget widget = event.widget;
        if (!(widget instanceof Text)) {
            return;
        }
        Text text = (Text) widget;
        // Stored under this key by the TextFocusState constructor, and saved before selectAll
        // changes the selection.
        TextFocusState focusState = (TextFocusState) text.getData("focusLost.lastState");
        if (focusState != null) {
            focusState.saveState();
        }
        this.selectionLog.info("selecting text");
        selectAll(text);
    }
}
