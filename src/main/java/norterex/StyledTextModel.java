/*
 * Connects a TextModel to a StyledText widget in both directions. Changes the widget reports are
 * recorded as TextEdits through addEdit, and text the model replaces is written back into the
 * widget. The applyingEdit flag is set around each write so the model's own writes are not
 * recorded again as new edits.
 */
package norterex;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * A TextModel backed by a StyledText.
 */
public class StyledTextModel extends TextModel {
    private final StyledText textWidget;
    /**
     * True only while replaceText is writing to the widget; the change listener reads it.
     */
    private boolean applyingEdit;

    public StyledTextModel(@NotNull StyledText textWidget) {
        super(Integer.MAX_VALUE);
        if (textWidget == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }

        this.textWidget = textWidget;
        attach(textWidget);
        this.textWidget.addListener(3000, event -> {
            if (applyingEdit) {
                return;
            }
            // Example: replacing offsets 3 to 5 with x records TextEdit(3, 2, "x").
            addEdit(new TextEdit(event.start,
                                  event.end - event.start,
                                  event.text));
        });
    }

    @Override
    @NotNull
    protected String getText(int start, int length) {
        final int charCount = textWidget.getCharCount();
        final String t;
        try {
            t = textWidget.getTextRange(start, length);
        }
        catch (IllegalArgumentException e) {
            // The message carries start, length and the widget's character count, showing how the
            // requested range compares with the text.
            throw new AssertFailedException(start + " " + length + " " + charCount, e);
        }
        if (t == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return t;
    }

    @Override
    protected void replaceText(int start, int length, @NotNull String text) {
        if (text == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }

        applyingEdit = true;
        try {
            textWidget.replaceTextRange(start, length, text);
            // The caret ends just after the inserted text: start 5 with text abc leaves it at 8.
            textWidget.setCaretOffset(start + text.length());
        }
        finally {
            // Reset in finally, so a failing replacement does not leave later widget changes
            // unrecorded.
            applyingEdit = false;
        }
    }

    @Override
    protected boolean isEditable() {
        return textWidget.isEnabled() && textWidget.getEditable();
    }
}
