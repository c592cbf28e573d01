package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A text field with a small button beside it, e.g. to choose a file or to pick a value from a
 * menu; pressing the button runs {@link #apply()}. The field and the button's composite are laid
 * out by the caller.
 */
public abstract class FormElement {
    @NotNull
    protected final AbstractTextField inputField;
    @NotNull
    private final Composite composite;
    @NotNull
    private final Button button;

    protected FormElement(@NotNull AbstractTextField inputField, @NotNull Image icon, @NotNull String toolTip,
        @NotNull Composite parent) {
        this.inputField = inputField;
        this.composite = new Composite(parent, SWT.NONE);
        this.composite.setLayout(new FillLayout());
        this.button = new Button(this.composite, SWT.PUSH);
        this.button.setImage(icon);
        this.button.setToolTipText(toolTip);
        this.button.addListener(SWT.Selection, event -> apply());
    }

    /**
     * What the button does.
     */
    protected abstract void apply();

    /**
     * Puts the focus into the text field; the enablement rules call it for the first element they
     * enable.
     */
    public final void execute() {
        inputField.focus();
    }

    /**
     * The text field.
     */
    @NotNull
    public final AbstractTextField getField() {
        return inputField;
    }

    /**
     * The control of the text field.
     */
    @NotNull
    public final Control getControl() {
        return inputField.getControl();
    }

    /**
     * The composite that holds the button.
     */
    @NotNull
    public final Composite getComposite() {
        return composite;
    }

    @NotNull
    public final Button getButton() {
        return button;
    }

    public final boolean isEnabled() {
        return inputField.isEnabled();
    }

    public void setEnabled(boolean enabled) {
        inputField.setEnabled(enabled);
        button.setEnabled(enabled);
    }

    public void setVisible(boolean visible) {
        inputField.setVisible(visible);
        composite.setVisible(visible);
    }

    /**
     * Adds the mnemonics of the field's label and of the button.
     */
    public void applyStyle(@NotNull MnemonicAssigner mnemonics) {
        inputField.applyStyle(mnemonics);
        mnemonics.addButton(button);
    }
}
