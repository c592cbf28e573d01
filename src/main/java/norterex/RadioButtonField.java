/*
 * Wraps one SWT radio button that belongs to a SelectionGroup as a checkable editor. The group
 * builds the button and calls back on every selection change in the group; each callback logs when
 * this button is now checked and then runs fireChanged, which sets the updating flag that makes
 * onSelected do nothing. Enabled state reaches the button through an EnableStateNotifier, whose
 * listeners come from register.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 把 SWT 单选按钮与 {@link SelectionGroup} 集成起来的 {@link CheckableEditor}。
 */
public class RadioButtonField extends CheckableEditor {
    /**
     * With selected true every given option is enabled; with false every one is disabled, the
     * checked ones last.
     */
    public static void selectExclusive(boolean selected, RadioButtonField... radioOptions) {
        if (selected) {
            for (RadioButtonField r : radioOptions) {
                r.setEnabled(true);
            }
        } else {
            // 先处理未选中的按钮，再处理选中的按钮
            for (RadioButtonField r : radioOptions) {
                if (!r.isSelected()) {
                    r.setEnabled(false);
                }
            }
            for (RadioButtonField r : radioOptions) {
                if (r.isSelected()) {
                    r.setEnabled(false);
                }
            }
        }
    }



    private final EnableStateNotifier handler = new EnableStateNotifier();


    private final String label;

    private final SelectionGroup dispatcher;

    private final Button button;
    private final Control control;

    /**
     * True only while fireChanged runs, so that onSelected does not send a selection back into
     * the group during the notification.
     */
    private boolean updating;


    public RadioButtonField(@NotNull String label,
                        @NotNull SelectionGroup dispatcher,
                        @NotNull Composite parent) {
        this(label, dispatcher, LabelledDecorator.DEFAULT, parent);
    }

    public RadioButtonField(@NotNull String label,
                        @NotNull SelectionGroup dispatcher,
                        @NotNull ControlDecorator style,
                        @NotNull Composite parent) {
        this.label = label;
        this.dispatcher = dispatcher;


        // The decorator may wrap both the parent and the button, so getControl can return a
        // different control than the button.
        Composite border = style.wrapContainer(parent);
        this.button = WidgetFactory.createConfiguredButton(
                label,
                dispatcher,
                border);

        CheckableEditor.attachEditor(this, this.button);
        this.control = style.wrapControl(this.button);




        // The callback runs for a change to any button in the group, so this field fires a change
        // even when another option was picked.
        dispatcher.addSelectionListener((SelectionListener2) () -> {
            if (this.button.getSelection()) {
                Shell shell = this.button.getShell();
                UiAction.getGlobalState().logTo(
                        LoggerFactory.getLogger("q.radioButton"),
                        "radio button '" + label + "' selected in " + Debug.describe(shell));
            }

            fireChanged();
        });
    }

    @Override
    @Nullable
    public Control getLabelControl() {
        // The label text is handed to createConfiguredButton with the button, so no separate label
        // control is returned.
        return null;
    }

    @Override
    @NotNull
    public Control getControl() {
        return this.control;
    }

    @Override
    protected void onEnabledChanged() {
        this.handler.setEnabled(this.button, this.isEnabled());
    }

    @Override
    public void applyStyle(@NotNull MnemonicAssigner assigner) {
        assigner.addButton(this.button);
    }

    @Override
    protected void fireChanged() {
        this.updating = true;

        try {
            super.fireChanged();
        } finally {
            // Reset in finally so a throwing listener can't leave onSelected switched off.
            this.updating = false;
        }
    }

    public boolean isSelected() {
        return this.button.getSelection();
    }

    /**
     * Checks or clears this option; checking it clears the other options of its group.
     */
    public void setSelected(boolean selected) {
        if (selected) {
            this.dispatcher.select(this.button);
        } else {
            // Clearing sets only this button and doesn't go through the group.
            this.button.setSelection(false);
        }
    }

    /**
     * Ignored during fireChanged, so selecting inside a change callback cannot start a second
     * round of notifications.
     */
    public void onSelected() {
        if (!this.updating) {
            this.dispatcher.select(this.button);
        }
    }

    /**
     * Listeners added here are notified through the same handler that onEnabledChanged uses.
     */
    void register(@NotNull StateChangeListener listener) {
        this.handler.addListener(listener);
    }
}
