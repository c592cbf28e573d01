package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks for the file name an editor's syntax highlighting is chosen by, prefilled with the
 * editor's current source name. The entered name is read only when the dialog is confirmed.
 */
final class TextInputDialog extends OptionDialog {
    @Nullable private final String initialText;
    private TextEntryField nameField;
    /**
     * The entered name; null until OK has been pressed, and for an empty entry.
     */
    @Nullable String result;

    TextInputDialog(@Nullable String initialText, @NotNull DialogParent parent) {
        super(268437616, "Enter a file name", "The syntax highlighting is chosen by the file name, e.g. by its extension.", parent);
        this.initialText = initialText;
        this.setTitle("Set Syntax");
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull Composite parent) {
        Composite group = WidgetFactory.createOutlinedComposite(parent);
        this.nameField = TextEntryField.createSingleLine("File Name", group);
        this.nameField.setVisibleLength(30);
        this.nameField.finish();
        this.nameField.setValue(this.initialText);
        GridLayoutHelper.applyItem(this.nameField);
        return group;
    }

    @Override
    protected void onAffirmation() {
        this.result = this.nameField.getTextOrNull();
        super.onAffirmation();
    }
}
