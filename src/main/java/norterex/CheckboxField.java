package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A check box with its text as a {@link CheckableEditor}: ticking it, by the user or through
 * {@link #setChecked(boolean)}, notifies the editor listeners.
 */
public class CheckboxField extends CheckableEditor {
    @NotNull
    private final Button button;
    @NotNull
    private final Control control;
    private final EnableStateNotifier enableNotifier = new EnableStateNotifier();

    public CheckboxField(@NotNull String text, @NotNull Composite parent) {
        this(text, LabelledDecorator.DEFAULT, parent);
    }

    /**
     * The decorator may put the check box into a composite of its own, e.g. to show a hint next
     * to it.
     */
    public CheckboxField(@NotNull String text, @NotNull ControlDecorator decorator, @NotNull Composite parent) {
        Composite container = decorator.wrapContainer(parent);
        this.button = WidgetFactory.createCheckBox(text, container);
        CheckableEditor.attachEditor(this, this.button);
        this.control = decorator.wrapControl(this.button);
        this.button.addListener(SWT.Selection, event -> {
            // A click decides an undetermined state.
            this.button.setGrayed(false);
            fireChanged();
        });
    }

    @Override
    @Nullable
    public Control getLabelControl() {
        // The text is part of the check box itself.
        return null;
    }

    @Override
    @NotNull
    public Control getControl() {
        return this.control;
    }

    @Override
    public void applyStyle(@NotNull MnemonicAssigner mnemonics) {
        mnemonics.addButton(this.button);
    }

    @Override
    protected void onEnabledChanged() {
        this.enableNotifier.setEnabled(this.button, isEnabled());
    }

    /**
     * The listener is told each time the check box is really enabled or disabled.
     */
    public void register(@NotNull StateChangeListener listener) {
        this.enableNotifier.addListener(listener);
    }

    public boolean isChecked() {
        return this.button.getSelection();
    }

    /**
     * The text of the check box.
     */
    @NotNull
    public String getLabel() {
        return this.button.getText();
    }

    /**
     * The state, or null while it is undetermined (shown grayed).
     */
    @Nullable
    public Boolean getSelected() {
        return this.button.getGrayed() ? null : this.button.getSelection();
    }

    /**
     * Sets the state; null shows it undetermined until the user clicks it.
     */
    public void setSelected(@Nullable Boolean selected) {
        this.button.setGrayed(selected == null);
        setChecked(selected == null || selected);
    }

    /**
     * Listeners are notified only when the state really changes.
     */
    public void setChecked(boolean checked) {
        if (this.button.getSelection() == checked) {
            return;
        }
        this.button.setSelection(checked);
        fireChanged();
    }
}
