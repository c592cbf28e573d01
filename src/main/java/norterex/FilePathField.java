package norterex;

import java.io.File;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents an element capable of accepting a keyboard-input or chosing a file.
 */
public final class FilePathField extends FileChooserField {

    /**
     * Builds a text field that takes typed paths, dropped files and a chooser button. Path
     * completion runs on the same text control.
     */
    public static FilePathField createTextField(@NotNull final String label, @NotNull final FileChooser chooser, @NotNull final DialogParent parent, @NotNull final Composite container) {
        final TextEntryField field = TextEntryField.createSingleLine(label, container);
        // Sets the field's visible width to 30.
        field.setVisibleLength(30);

        final Text c = field.ensureTextControl();
        // Drops onto this text accept only regular files, not directories.
        FileDropHandler.attachToText(c);
        final FilePathField newField = new FilePathField(field, chooser, parent, container);
        final PathConverter converter = newField.createConverter();
        final PathCompletion inputCompletion = new PathCompletion(converter, false);
        inputCompletion.bindText(c);

        return newField;
    }

    /**
     * Builds the combo variant of the field.
     */
    public static FilePathField createComboField(@NotNull final String label, @NotNull final FileChooser chooser, @NotNull final DialogParent parent, @NotNull final Composite container) {
        final TagNameField field = new TagNameField(label, container);
        // Unlike the text variant, this sets no visible width; the entered text is limited only
        // by the platform maximum.
        field.getCombo().setTextLimit(Combo.LIMIT);

        final Combo c = field.getCombo();
        // Drops onto the combo accept only directories, not regular files. This differs from the
        // text variant.
        FileDropHandler.attachToCombo(c);
        final FilePathField newField = new FilePathField(field, chooser, parent, container);
        final PathConverter converter = newField.createConverter();
        final PathCompletion inputCompletion = new PathCompletion(converter, false);
        inputCompletion.bindCombo(c);

        return newField;
    }

    private final FileChooser chooser;

    public FilePathField(@NotNull final AbstractTextField field, @NotNull final FileChooser chooser, @NotNull final DialogParent parent, @NotNull final Composite container) {
        // The superclass constructor runs before these null checks, so it receives unchecked
        // arguments.
        super(field, parent, true, container);
        if (field == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        if (chooser == null) {
            throw new IllegalArgumentException("Argument " + "1" + " for @NotNull parameter must not be null");
        }
        if (parent == null) {
            throw new IllegalArgumentException("Argument " + "2" + " for @NotNull parameter must not be null");
        }
        if (container == null) {
            throw new IllegalArgumentException("Argument " + "3" + " for @NotNull parameter must not be null");
        }
        this.chooser = chooser;
    }

    @Override
    protected void applyFile(@Nullable final File file, @NotNull final DialogParent parent, @NotNull final ObjectConsumer callback) {
        if (parent == null) {
            throw new IllegalArgumentException("Argument " + "1" + " for @NotNull parameter must not be null");
        }
        if (callback == null) {
            throw new IllegalArgumentException("Argument " + "2" + " for @NotNull parameter must not be null");
        }
        this.chooser.chooseFile(file, parent, callback);
    }

    /**
     * Selects the whole path, in the text variant as in the combo variant.
     */
    public void selectAll() {
        final Control control = getField().getControl();
        if (control instanceof Text) {
            TextFieldSupport.selectAll((Text) control);
        } else if (control instanceof Combo) {
            final Combo combo = (Combo) control;
            combo.setSelection(new Point(0, combo.getText().length()));
        }
    }

    /**
     * Writes the path the field resolves to back into it, so the field shows the file that is
     * going to be used.
     */
    public void commitValue() {
        setFile(getFile());
    }

    /**
     * Tells the field's listeners that its value changed, so that it is checked again.
     */
    public void refresh() {
        inputField.fireChanged();
    }

    /**
     * Moves the keyboard focus into the path field.
     */
    public void setFocus() {
        getField().focus();
    }
}
