/*
 * Action that inserts a string into a TextOption's commit message editor. Running it passes the
 * item itself as consumer to the subclass's apply, whose strings come back through consume to
 * insertText. The action is enabled only while the option allows committing.
 */
package norterex;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

public abstract class InsertTextItem extends UiAction implements ObjectConsumer {
    private final TextOption option;

    protected abstract void apply(@NotNull ObjectConsumer renderer);
    
    protected abstract void performAction();

    protected InsertTextItem(@NotNull String label, @NotNull TextOption option) {
        super();
        this.option = option;
        this.setName(label);
        refreshEnabled();
    }

    @Override
    protected final boolean canEnable() {
        return super.canEnable() && option.isCommitAllowed();
    }

    @Override
    protected final void executeAction() {
        apply(this);
    }

    public final void insertText(@NotNull String s) {
        StyledText text = option.getStyledText();
        Point selection = text.getSelection();
        int charCount = text.getCharCount();
        // When code set the text, the caret has not moved since, and nothing is selected, the
        // whole text is replaced instead of inserting at the caret.
        if (option.isSetInCode() && selection.x == selection.y) {
            selection.x = 0;
            selection.y = charCount;
            text.setText(s);
        } else {
            text.insert(s);
        }
        int charCount1 = text.getCharCount();
        // The end moves by the change in length, so the new text ends up selected: replacing 10
        // characters with 4 selects 0..4, and inserting 4 characters over selection 3..5 of 10
        // characters selects 3..7.
        text.setSelection(selection.x, (selection.y + charCount1) - charCount);
        text.setFocus();
    }

    @Override
    public void consume(@NotNull Object obj) {
        insertText((String) obj);
    }
}
