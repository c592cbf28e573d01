/*
 * OptionDialog whose OK state follows an EditorValidator over the editors registered through
 * getLog. After the shell is populated, all text editors are marked dirty, a full check sets the
 * initial state without a message, and only then are change events acted on. Disposal turns change
 * events off again. Each full check ends with openShell, a hook that can fail validation by
 * throwing.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ValidatedDialog extends OptionDialog {
    /**
     * This is created in a field initializer, so getShell is called right after the OptionDialog
     * constructor returns.
     */
    private final EditorValidator validator = new ValidatedDialogValidator(this, this.getShell());

    protected ValidatedDialog(int style, String title, String description, @NotNull DialogParent parent) {
        this(style, title, description, (Image) null, parent);
    }

    protected ValidatedDialog(int style, String title, String description, @Nullable Image image, @NotNull DialogParent parent) {
        super(style, title, description, image, parent);
    }

    @Override
    protected void populateShell(@NotNull Shell shell) {
        super.populateShell(shell);
        this.validator.refreshDirty();
        this.validator.validateAll();
        this.validator.setUpdatesEnabled(true);
    }

    @Override
    protected void dispose(int result) {
        super.dispose(result);
        this.validator.setUpdatesEnabled(false);
    }

    protected final CheckingEditorRegistry getLog() {
        return this.validator.editorAdder();
    }

    public final boolean isValid() {
        return this.validator.validateWithMessage((String) null);
    }

    protected void openShell() throws ValidationException2 {
    }
}
